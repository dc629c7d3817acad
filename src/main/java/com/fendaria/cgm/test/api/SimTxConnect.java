/*
 * Receives a successful connection from the harness's JSON, filled by Gson into private fields,
 * and hands it read-only to the simulated communicator. There are no setters, and a key missing
 * from the JSON leaves its field at 0, false or null.
 */
package com.fendaria.cgm.test.api;

import com.fendaria.cgm.test.api.model.database_records.GlucoseRecord;

import java.util.ArrayList;

/**
 * One successful connection: its times (seconds), the raw transmitter responses, one per queued
 * command in queue order, and the backfilled readings.
 */
public final class SimTxConnect
{
    private long systemTime;
    private long transmitterTime;
    private long sessionSignature;
    private byte[] egv;
    private byte[] calBounds;
    private byte[] transmitterVersion;
    private byte[] transmitterVersionExtended;
    private byte[] firmwareVersion;
    private byte[][] commandResponses;
    private boolean transmitterLowBattery;
    private ArrayList<GlucoseRecord> backfilledRecords;

    public long getSystemTime() {
        return systemTime;
    }

    public long getTransmitterTime() {
        return transmitterTime;
    }

    public long getSessionSignature() {
        return sessionSignature;
    }

    /**
     * This and the other array getters return the stored array itself, not a copy, so a change
     * made by one caller is seen by the next.
     */
    public byte[] getEgv() {
        return egv;
    }

    public byte[] getCalBounds() {
        return calBounds;
    }

    public byte[] getTransmitterVersion() {
        return transmitterVersion;
    }

    public byte[] getTransmitterVersionExtended() {
        return transmitterVersionExtended;
    }

    public byte[] getFirmwareVersion() {
        return firmwareVersion;
    }

    public byte[][] getCommandResponses() {
        return commandResponses;
    }

    public boolean isTransmitterLowBattery() {
        return transmitterLowBattery;
    }

    public ArrayList<GlucoseRecord> getBackfilledRecords() {
        return backfilledRecords;
    }
}
