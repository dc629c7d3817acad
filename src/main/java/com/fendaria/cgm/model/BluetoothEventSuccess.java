/*
 * Flattens a successful connection's details into final fields ready for JSON. The constructor
 * turns time objects into plain values: the EGV system time becomes a UTC ISO 8601 string,
 * transmitter times become seconds, and a null session start becomes INVALID_SESSION_ID. Getters
 * turn the stored seconds back into new TransmitterTime objects and map the sentinel back to null.
 * The backfill fields, connection log and warnings have no getters here and reach the JSON output
 * through their field annotations.
 */
package com.fendaria.cgm.model;

import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.time.TransmitterTime;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Plain Java object describing a successful Bluetooth connection between the receiver and transmitter.
 * It is serialized to JSON through the {@link SerializedName} field names.
 */
public class BluetoothEventSuccess
{
    /**
     * A session start whose seconds equal TransmitterTime.Unknown's cannot be told apart from "no
     * session": it reads back as null.
     */
    private static final long INVALID_SESSION_ID = TransmitterTime.Unknown.getTimeInSeconds();

    /**
     * JSON keys come from these annotation strings, not from the field names. Renaming a Java
     * field leaves the output unchanged, but editing an annotation changes the key.
     */
    @SerializedName("txId")
    private final TransmitterId m_transmitterId;

    // UTC ISO8601 form of the EGV system time
    @SerializedName("egvSystemTime")
    private final String m_egvSystemTime;

    @SerializedName("egvTxTime")
    private final long m_egvTxTime;

    // INVALID_SESSION_ID when no session start time is known
    @SerializedName("sessionStartTime")
    private final long m_sessionStartTime;

    @SerializedName("connectStep")
    private final String m_connectStep;

    @SerializedName("disconnectStatus")
    private final int m_disconnectStatus;

    @SerializedName("advertiseDurationMs")
    private final long m_advertiseDurationMs;

    @SerializedName("connectDurationMs")
    private final long m_connectionDurationMs;

    @SerializedName("rssi")
    private final int m_rssi;

    @SerializedName("txStatusCode")
    private final int m_txStatusCode;

    @SerializedName("backfillCount")
    private final int m_backfillCount;

    @SerializedName("backfillRequestRangeStart")
    private final long m_backfillRequestRangeStart;

    @SerializedName("backfillRequestRangeLength")
    private final long m_backfillRequestRangeLength;

    @SerializedName("connectLog")
    private final String m_connectionLog;

    @SerializedName("warnings")
    private final ArrayList<String> m_warnings;

    public BluetoothEventSuccess(TransmitterId transmitterId,
                                 SystemTime egvSystemTime,
                                 TransmitterTime egvTxTime,
                                 TransmitterTime sessionStartTime,
                                 String connectStep,
                                 int disconnectStatus,
                                 long advertiseDurationMs,
                                 long connectionDurationMs,
                                 int rssi,
                                 int txStatusCode,
                                 int backfillCount,
                                 long backfillRequestRangeStart,
                                 long backfillRequestRangeLength,
                                 String connectionLog,
                                 ArrayList<String> warnings)
    {
        m_transmitterId = transmitterId;
        // egvSystemTime must be non-null, or this throws NullPointerException. Its seconds are
        // converted to a Zulu ISO 8601 string once, here.
        m_egvSystemTime = ISO8601DateConverter.getZuluISO8601DateFromUnixTime(egvSystemTime.getTimeInSeconds());
        // egvTxTime must also be non-null. Only its seconds are kept.
        m_egvTxTime = egvTxTime.getTimeInSeconds();
        // Null is stored as the sentinel, because a primitive long cannot hold null.
        m_sessionStartTime = sessionStartTime != null ? sessionStartTime.getTimeInSeconds() : INVALID_SESSION_ID;

        m_connectStep = connectStep;
        m_disconnectStatus = disconnectStatus;
        m_advertiseDurationMs = advertiseDurationMs;
        m_connectionDurationMs = connectionDurationMs;
        m_rssi = rssi;
        m_txStatusCode = txStatusCode;
        m_backfillCount = backfillCount;
        m_backfillRequestRangeStart = backfillRequestRangeStart;
        m_backfillRequestRangeLength = backfillRequestRangeLength;
        m_connectionLog = connectionLog;
        // Stores the caller's list itself, so later changes to that list show up here.
        m_warnings = warnings;
    }

    public long getAdvertiseDurationMs() { return m_advertiseDurationMs; }
    public String getConnectStep() { return m_connectStep; }
    public long getConnectionDurationMs() { return m_connectionDurationMs; }
    public int getDisconnectStatus() { return m_disconnectStatus; }
    public String getEgvSystemTime() { return m_egvSystemTime; }
    /**
     * Builds a new TransmitterTime from the stored seconds on every call.
     */
    public TransmitterTime getEgvTransmitterTime() {return new TransmitterTime(m_egvTxTime); }
    public int getRssi() { return m_rssi; }
    /**
     * Reverses the mapping in the constructor. For example, passing a null session start stores
     * Unknown's seconds, and this getter then returns null.
     */
    public TransmitterTime getSessionStartTime() { return (INVALID_SESSION_ID != m_sessionStartTime)
            ? new TransmitterTime(m_sessionStartTime) : null
            ;}
    public int getTxStatusCode() {return m_txStatusCode; }
}
