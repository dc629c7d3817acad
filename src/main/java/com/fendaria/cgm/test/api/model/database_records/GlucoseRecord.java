/*
 * Carries one reading from the harness's JSON, inside SimTxConnect, as Gson-filled private fields
 * with getters only. Absent keys leave fields at 0, false or null.
 */
package com.fendaria.cgm.test.api.model.database_records;

import com.fendaria.cgm.model.enums.AlgorithmState;

/**
 * One backfilled reading as the test harness sends it; times are in seconds.
 */
public final class GlucoseRecord
{
    private long sequenceNumber;
    private AlgorithmState algorithmState;
    private int glucoseValue;
    private double trendRate;
    /**
     * Both timestamps are in seconds, one on the system clock and one on the transmitter's clock.
     * They are stored independently, with no conversion between them.
     */
    private long systemTimestamp;
    private long transmitterTimeStamp;
    private String transmitterID;
    private long sessionSignature;
    private boolean wasBackfilled;

    public long getSequenceNumber() {
        return sequenceNumber;
    }

    public AlgorithmState getAlgorithmState() {
        return algorithmState;
    }

    public int getGlucoseValue() {
        return glucoseValue;
    }

    public double getTrendRate() {
        return trendRate;
    }

    public long getSystemTimestamp() {
        return systemTimestamp;
    }

    public long getTransmitterTimeStamp() {
        return transmitterTimeStamp;
    }

    public String getTransmitterID() {
        return transmitterID;
    }

    public long getSessionSignature() {
        return sessionSignature;
    }

    public boolean wasBackfilled() {
        return wasBackfilled;
    }
}
