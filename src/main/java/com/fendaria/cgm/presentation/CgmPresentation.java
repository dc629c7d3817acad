/*
 * Declares the presentation-layer CGM interface: calibration, sensor start and stop, glucose and
 * calibration queries, transmitter setup, and service lifecycle. Internal cgmp events are
 * converted into presentation-layer event objects through the nested fromInternal factories.
 * Listeners receive those objects through callback interfaces, which are added and removed in
 * register/unregister pairs, one pair for alerts and one for data.
 */
package com.fendaria.cgm.presentation;

import com.fendaria.cgm.model.AlertInstanceInformation;
import com.fendaria.cgm.presentation.model.DexAlertInstanceInformation;
import com.fendaria.cgm.presentation.model.DexCgmStateInformation;
import com.fendaria.cgm.presentation.model.DexGlucose;
import com.fendaria.cgm.presentation.model.DexMeter;
import com.fendaria.cgm.presentation.model.DexTransmitterId;
import com.fendaria.cgm.presentation.model.DexTransmitterInfo;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.time.TimeSpan;

import java.util.ArrayList;
import java.util.List;

/**
 * Definition of the interface provided by the CGM presentation layer.
 */
public interface CgmPresentation {

    /**
     * Fields in an interface are implicitly static and final, so this TimeSpan is built once and
     * shared by every implementation and caller.
     */
    public static final TimeSpan TimeSpanForPairingFailed = new TimeSpan( 0, 30, 0);
    public void calibrate(int meterBG, SystemTime calibrationTime);

    public DexCgmStateInformation getCurrentCgmStateInformation();

    public List<DexGlucose> getCgmDataInInterval(SystemTime startTimeInclusive, SystemTime endTimeExclusive);

    public DexMeter getLastCalibration();

    public void startSensor(SystemTime sensorStart);
    public void stopSensor(SystemTime sensorStop);
    public void teardown();

    public void startServices();
    public SystemTime getSensorInsertionTime();

    public void setTransmitterId(DexTransmitterId transmitterId);
    public DexTransmitterInfo getTransmitterInfo();

    /**
     * The private constructor means instances come only from fromInternal, so the alert list and
     * flag are set once during conversion.
     */
    public static class EvCgmAlertUpdate {

        public Iterable<DexAlertInstanceInformation> getAlerts() {
            return m_alerts;
        }

        public boolean isInactivateAll() {
            return m_inactivateAll;
        }

        private ArrayList<DexAlertInstanceInformation> m_alerts = new ArrayList<DexAlertInstanceInformation>();

        /**
         * Stays false unless fromInternal copies true from the internal event.
         */
        private boolean m_inactivateAll = false; // Inactivate all alerts (limits
        // service operation)

        public static EvCgmAlertUpdate fromInternal(com.fendaria.cgm.cgmp.EvCgmAlertUpdate event) {
            // Each internal alert is converted in iteration order; if the internal event has no
            // alerts, the result holds an empty list rather than null.
            EvCgmAlertUpdate result = new EvCgmAlertUpdate();
            Iterable<AlertInstanceInformation> alerts = event.getAlerts();

            for (AlertInstanceInformation oneAlert : alerts) {
                result.m_alerts.add(DexAlertInstanceInformation.fromInternal(oneAlert));
            }

            // The flag is copied separately from the alerts, so an update can carry both converted
            // alerts and the inactivate-all flag.
            result.m_inactivateAll = event.isInactivateAll();

            return result;
        }

        private EvCgmAlertUpdate() {
        }

    }

    public static class EvCgmDataUpdate {

        /**
         * The class has no fields, so each call returns a fresh empty instance, and receivers
         * learn only that an update event occurred.
         */
        public static EvCgmDataUpdate fromInternal(com.fendaria.cgm.cgmp.EvCgmDataUpdate event) {
            return new EvCgmDataUpdate();
        }
    }

    /**
     * Callbacks registered here are removed through the matching unregister method with the same
     * callback instance.
     */
    public void registerCgmAlertUpdateCallback(CgmAlertUpdateCallback eventCallback);

    public void unregisterCgmAlertUpdateCallback(CgmAlertUpdateCallback eventCallback);

    /**
     * Implementations receive alert events already converted into presentation types by
     * EvCgmAlertUpdate.fromInternal.
     */
    public interface CgmAlertUpdateCallback {
        void evAlertData(EvCgmAlertUpdate event);
    }

    public void registerCgmDataUpdateCallback(CgmDataUpdateCallback eventCallback);

    public void unregisterCgmDataUpdateCallback(CgmDataUpdateCallback eventCallback);

    /**
     * The event passed to evCgmData holds no data, so implementations have to query the
     * presentation interface for the current readings.
     */
    public interface CgmDataUpdateCallback {
        void evCgmData(EvCgmDataUpdate event);
    }
}
