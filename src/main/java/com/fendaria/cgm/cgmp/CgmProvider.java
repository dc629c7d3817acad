/*
 * Describes the component that takes in the results of a finished transmitter connection, accepts
 * sensor starts and stops, calibrations, user events and alert settings, and answers interval
 * queries over stored CGM data. Changes go out through three separate callback kinds, and each
 * kind has its own register and unregister pair. Several queries mirror CgmDataAccessLayer methods
 * with the same parameters, such as getCgmDataInInterval, getUserEvents and
 * hasCompletedSensorWarmUpAtLeastOnce.
 */
package com.fendaria.cgm.cgmp;

import com.fendaria.cgm.settings.SettingsStore;
import com.fendaria.cgm.model.AlertSettings;
import com.fendaria.cgm.model.CalBounds;
import com.fendaria.cgm.model.CgmData;
import com.fendaria.cgm.model.DisplayGlucose;
import com.fendaria.cgm.model.Glucose;
import com.fendaria.cgm.model.Meter;
import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.model.TransmitterInfo;
import com.fendaria.cgm.model.UserAlertProperties;
import com.fendaria.cgm.model.UserEvent;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.time.TimeSpan;
import com.fendaria.cgm.time.TransmitterSyncTime;
import com.fendaria.cgm.time.TransmitterTime;
import com.fendaria.cgm.tx.mediator.CgmCommandResponses;

import java.util.List;

public interface CgmProvider {

    /**
     * The amount of time the pairing failed state is considered the current state.
     */
    static final TimeSpan TimeSpanForPairingFailed = new TimeSpan(0, 30, 0);

    /**
     * Data, alert and alert-settings changes have separate listener types, so a consumer can
     * subscribe to one kind without receiving the others.
     */
    public interface CgmDataUpdateCallback {
        void evCgmData(EvCgmDataUpdate evCgmDataUpdate);
    }

    public interface CgmAlertUpdateCallback {
        void evAlertData(EvCgmAlertUpdate evCgmAlertUpdate);
    }

    public interface CgmAlertSettingsUpdateCallback {
        void evAlertSettingsData(EvCgmAlertSettingsUpdate evCgmAlertSettingsUpdate);
    }

    void setUserEvent(UserEvent userEvent);
    public void startServices();


    /**
     * Takes everything one completed connection produced in a single call: transmitter and sync
     * times, the latest reading, factory calibration bounds, command responses and a glucose list,
     * plus a flag telling whether that latest reading actually arrived.
     */
    public void receiveConnectionCompleteData(TransmitterTime transmitterTxTimeData,
                                              TransmitterSyncTime transmitterSyncTimeData,
                                              Glucose latestGlucoseData,
                                              CalBounds currentSessionFactoryCalibrationData,
                                              CgmCommandResponses commandResponses,
                                              List<Glucose> glucoseRecords,
                                              boolean didReceiveLatestGlucose);


    public void registerCgmDataUpdateCallback(CgmDataUpdateCallback callback);
    public void unregisterCgmDataUpdateCallback(CgmDataUpdateCallback callback);

    public void registerCgmAlertUpdateCallback(CgmAlertUpdateCallback callback);
    public void unregisterCgmAlertUpdateCallback(CgmAlertUpdateCallback callback);

    public void registerAlertSettingsUpdateCallback(CgmAlertSettingsUpdateCallback callback);
    public void unregisterAlertSettingsUpdateCallback(CgmAlertSettingsUpdateCallback callback);

    void teardown();

    DisplayGlucose getCurrentDisplayGlucoseRecord();

    boolean hasCompletedSensorWarmUpAtLeastOnce();

    public TransmitterInfo getTransmitterInfo();

    /**
     * Returns SettingsStore, whereas CgmDataAccessLayer.getKeyValues returns KeyValueAccessor, so
     * the two settings views are different types.
     */
    SettingsStore getKeyValues();

    List<UserEvent> getUserEvents(SystemTime start, SystemTime end);

    public List<Meter> getMetersFromCurrentSession();

    CgmData getCgmDataInInterval(SystemTime startTime, SystemTime endTime);

    public SystemTime getSensorInsertionTime();

    void startSensor(SystemTime startTime);

    void stopSensor(SystemTime stopTime);

    /**
     * Writes take UserAlertProperties while getAlertSettings returns AlertSettings;
     * UserAlertProperties is also the type that EvCgmAlertSettingsUpdate carries to the
     * alert-settings callbacks.
     */
    void updateAlertSettings(UserAlertProperties alertProperties);

    public AlertSettings getAlertSettings();

    /**
     * Puts every alert setting back to its default; each restored setting goes to the alert
     * settings callbacks.
     */
    void resetAlertSettings();

    /**
     * Returns the last calibration the user did, even one from a previous sensor session.
     *
     * @return The last calibration the user did in the app.
     */
    public Meter getLastCalibration();


    void setTransmitterId(TransmitterId transmitterId);

    /**
     * meterValue is the blood glucose the user entered, taken at meterTime.
     */
    void calibrate(int meterValue, SystemTime meterTime);
}
