/*
 * Gathers the results of a successful connection into one read-only event: transmitter info and
 * device record, sync time, session signature, the latest glucose, calibration bounds, command
 * responses, backfilled glucose with its minimum start time, and a low-battery flag. The
 * constructor is private, so every instance comes from the nested Builder, whose build step is the
 * one place where defaults are applied. Any field that was never set stays null, except the
 * backfill list, which build replaces with an empty list, and the low-battery flag, which stays
 * false.
 */
package com.fendaria.cgm.tx.mediator;

import com.fendaria.cgm.model.BluetoothDeviceRecord;
import com.fendaria.cgm.model.CalBounds;
import com.fendaria.cgm.model.Glucose;
import com.fendaria.cgm.model.TransmitterInfo;
import com.fendaria.cgm.time.TransmitterSyncTime;
import com.fendaria.cgm.time.TransmitterTime;

import java.util.ArrayList;
import java.util.List;

public class EvConnectionSuccess {

    private final TransmitterInfo m_transmitterInfo;
    private final BluetoothDeviceRecord m_deviceRecord;
    private final TransmitterSyncTime m_transmitterSyncTime;
    private final TransmitterTime m_sessionSignature;
    private final Glucose m_glucose;
    private final CalBounds m_calBounds;
    private final CgmCommandResponses m_commandResponses;
    /**
     * Never null for an instance made by build, so callers can iterate it without a null check.
     */
    private final List<Glucose> m_backfillGlucose;
    private final TransmitterTime m_backfillMinStartTime;
    private final boolean m_isTransmitterLowBattery;

    private EvConnectionSuccess(
            TransmitterInfo transmitterInfo,
            BluetoothDeviceRecord deviceRecord,
            TransmitterSyncTime transmitterSyncTime,
            TransmitterTime sessionSignature,
            Glucose glucose,
            CalBounds calBounds,
            CgmCommandResponses commandResponses,
            List<Glucose> backfillGlucose,
            TransmitterTime backfillMinStartTime,
            boolean isTransmitterLowBattery) {
        m_transmitterInfo = transmitterInfo;
        m_deviceRecord = deviceRecord;
        m_transmitterSyncTime = transmitterSyncTime;
        m_sessionSignature = sessionSignature;
        m_glucose = glucose;
        m_calBounds = calBounds;
        m_commandResponses = commandResponses;
        m_backfillGlucose = backfillGlucose;
        m_backfillMinStartTime = backfillMinStartTime;
        m_isTransmitterLowBattery = isTransmitterLowBattery;
    }

    public TransmitterSyncTime getTransmitterSyncTime() {
        return m_transmitterSyncTime;
    }

    /**
     * Stored as a TransmitterTime, like the backfill minimum start time, so the two can be swapped
     * by mistake without a compile error.
     */
    public TransmitterTime getSessionSignature() { return m_sessionSignature; }

    public BluetoothDeviceRecord getDeviceRecord() {
        return m_deviceRecord;
    }

    public TransmitterInfo getTransmitterInfo() {
        return m_transmitterInfo;
    }

    public Glucose getGlucose() {
        return m_glucose;
    }

    public CalBounds getCalBounds() {
        return m_calBounds;
    }

    /**
     * Null when the builder's setter was never called, since build supplies no default for it.
     */
    public CgmCommandResponses getCommandResponses() { return m_commandResponses; }

    public List<Glucose> getBackfillGlucose() { return m_backfillGlucose; }

    public TransmitterTime getBackfillMinStartTime() { return m_backfillMinStartTime; }

    public boolean isTransmitterLowBattery() {return m_isTransmitterLowBattery; }

    /**
     * Leaves out the backfill glucose list and the backfill minimum start time; all other fields
     * are printed, and the sync time is labelled connectionSyncTime.
     */
    @Override
    public String toString() {
        return "{" +
                "connectionSyncTime=" + m_transmitterSyncTime +
                ", sessionSignature=" + m_sessionSignature +
                ", transmitterInfo=" + m_transmitterInfo +
                ", deviceRecord=" + m_deviceRecord +
                ", glucose=" + m_glucose +
                ", calBounds=" + m_calBounds +
                ", commandResponses=" + m_commandResponses +
                ", isTransmitterLowBattery=" + m_isTransmitterLowBattery +
                '}';
    }

    /**
     * Builder for EvConnectionSuccess
     */
    public static class Builder {
        /**
         * Only the backfill list gets a default in build; every other field keeps its Java
         * default, so an unset reference is null and the low-battery flag is false.
         */
        private List<Glucose> m_backfillGlucose;
        private TransmitterTime m_backfillMinStartTime;
        private CalBounds m_calBounds;
        private CgmCommandResponses m_commandResponses;
        private BluetoothDeviceRecord m_deviceRecord;
        private Glucose m_glucose;
        private boolean m_isTransmitterLowBattery;
        private TransmitterTime m_sessionSignature;
        private TransmitterInfo m_transmitterInfo;
        private TransmitterSyncTime m_transmitterSyncTime;

        public Builder setTransmitterInfo(TransmitterInfo transmitterInfo) {
            m_transmitterInfo = transmitterInfo;
            return this;
        }

        public Builder setDeviceRecord(BluetoothDeviceRecord deviceRecord) {
            m_deviceRecord = deviceRecord;
            return this;
        }

        public Builder setTransmitterSyncTime(TransmitterSyncTime transmitterSyncTime) {
            m_transmitterSyncTime = transmitterSyncTime;
            return this;
        }

        public Builder setSessionSignature(TransmitterTime sessionSignature) {
            m_sessionSignature = sessionSignature;
            return this;
        }

        public Builder setGlucose(Glucose glucose) {
            m_glucose = glucose;
            return this;
        }

        public Builder setCalBounds(CalBounds calBounds) {
            m_calBounds = calBounds;
            return this;
        }

        public Builder setCommandResponses(CgmCommandResponses commandResponses) {
            m_commandResponses = commandResponses;
            return this;
        }

        public Builder setBackfillGlucose(List<Glucose> backfillGlucose) {
            m_backfillGlucose = backfillGlucose;
            return this;
        }

        public Builder setBackfillMinStartTime(TransmitterTime backfillMinStartTime) {
            m_backfillMinStartTime = backfillMinStartTime;
            return this;
        }

        public Builder setIsTransmitterLowBattery(boolean transmitterLowBattery) {
            m_isTransmitterLowBattery = transmitterLowBattery;
            return this;
        }

        /**
         * Can be called more than once, and each call returns a new event built from the builder's
         * current values.
         */
        public EvConnectionSuccess build() {

            // The empty list is also stored back in the builder. If build is called twice without
            // setBackfillGlucose, for example, both events hold that same ArrayList, so an element
            // added through one event's getter is also seen through the other's.
            if (null == m_backfillGlucose) {
                m_backfillGlucose = new ArrayList<>();
            }

            // Arguments are passed by position, in the constructor's parameter order. The two
            // TransmitterTime values, session signature and backfill minimum start time, would
            // still compile if swapped, so keep this order when a field is added or moved.
            return new EvConnectionSuccess(
                    m_transmitterInfo,
                    m_deviceRecord,
                    m_transmitterSyncTime,
                    m_sessionSignature,
                    m_glucose,
                    m_calBounds,
                    m_commandResponses,
                    m_backfillGlucose,
                    m_backfillMinStartTime,
                    m_isTransmitterLowBattery);
        }
    }
}
