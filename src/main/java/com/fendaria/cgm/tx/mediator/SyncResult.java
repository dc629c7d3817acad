/*
 * Carries what one successful transmitter connection produced: transmitter and device details, the
 * sync time, the latest glucose value, calibration bounds, command responses, backfilled readings
 * and battery state. Every field is final and set only through a package-private constructor, so
 * instances are built inside the mediator package and this class offers no way to change them
 * afterwards. Getters return the stored references directly, and toString renders a subset of the
 * fields.
 */
package com.fendaria.cgm.tx.mediator;

import com.fendaria.cgm.model.BluetoothDeviceRecord;
import com.fendaria.cgm.model.CalBounds;
import com.fendaria.cgm.model.Glucose;
import com.fendaria.cgm.model.TransmitterInfo;
import com.fendaria.cgm.time.DisplayTimestamp;
import com.fendaria.cgm.time.Duration;

import java.util.List;

/**
 * Result delivered by a successful connection.
 */
public final class SyncResult {
    /**
     * These are final references with no defaults, so whatever the constructor receives, including
     * null, is exactly what the getters return.
     */
    private final TransmitterInfo m_transmitterInfo;
    private final BluetoothDeviceRecord m_deviceRecord;
    private final DisplayTimestamp m_transmitterSyncTime;
    private final Duration m_sessionSignature;
    private final Glucose m_glucose;
    private final CalBounds m_calBounds;
    private final CommandResponses m_commandResponses;
    /**
     * The list is kept by reference, not copied, so changes made later through the caller's list
     * or a getter's result also show in this object.
     */
    private final List<Glucose> m_backfillGlucose;
    private final Duration m_backfillMinStartTime;
    /**
     * This field is a primitive, so unlike the reference fields above it can never be null.
     */
    private final boolean m_isTransmitterLowBattery;

    /** Creates a new result. */
    SyncResult(final TransmitterInfo transmitterInfo,
               final BluetoothDeviceRecord deviceRecord,
               final DisplayTimestamp transmitterSyncTime,
               final Duration sessionSignature,
               final Glucose glucose,
               final CalBounds calBounds,
               final CommandResponses commandResponses,
               final List<Glucose> backfillGlucose,
               final Duration backfillMinStartTime,
               final boolean isTransmitterLowBattery) {
        // Values are assigned without checks or copying. Arguments must follow the parameter order
        // exactly: sessionSignature and backfillMinStartTime are both Duration, so swapping them
        // still compiles.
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

    /** Backfilled glucose values. */
    public final List<Glucose> getBackfillGlucose() {
        // Returns the stored list itself, so a caller that adds or removes entries changes this
        // result as well.
        return m_backfillGlucose;
    }

    /** Minimum start time of the backfill. */
    public final Duration getBackfillMinStartTime() {
        return m_backfillMinStartTime;
    }

    /** CalBounds values. */
    public final CalBounds getCalBounds() {
        return m_calBounds;
    }

    /** Collection of command responses. */
    public final CommandResponses getCommandResponses() {
        return m_commandResponses;
    }

    /** Bluetooth device record information. */
    public final BluetoothDeviceRecord getDeviceRecord() {
        return m_deviceRecord;
    }

    /** Glucose value of the connection. */
    public final Glucose getGlucose() {
        return m_glucose;
    }

    /** Session signature. */
    public final Duration getSessionSignature() {
        return m_sessionSignature;
    }

    /** Transmitter information. */
    public final TransmitterInfo getTransmitterInfo() {
        return m_transmitterInfo;
    }

    /** Time of the transmitter sync. */
    public final DisplayTimestamp getTransmitterSyncTime() {
        return m_transmitterSyncTime;
    }

    /** Transmitter reports present low battery status. */
    public final boolean isTransmitterLowBattery() {
        return m_isTransmitterLowBattery;
    }

    /** {@inheritDoc} */
    @Override
    public final String toString() {
        // The output leaves out backfillGlucose and backfillMinStartTime, and null fields print as
        // the text null through StringBuilder.append.
        StringBuilder builder = new StringBuilder();

        // The transmitter sync time is labelled connectionSyncTime in this text, not
        // transmitterSyncTime, so anything matching on this output must use that key.
        builder.append("{")
                .append("connectionSyncTime=").append(m_transmitterSyncTime)
                .append(", sessionSignature=").append(m_sessionSignature)
                .append(", transmitterInfo=").append(m_transmitterInfo)
                .append(", deviceRecord=").append(m_deviceRecord)
                .append(", glucose=").append(m_glucose)
                .append(", calBounds=").append(m_calBounds)
                .append(", commandResponses=").append(m_commandResponses)
                .append(", isTransmitterLowBattery=").append(m_isTransmitterLowBattery)
                .append("}");

        return builder.toString();
    }
}
