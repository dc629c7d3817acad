/*
 * Holds one meter entry as a database row: the value, the meter time, the time it was recorded,
 * the transmitter and the entry type. The record id, recorded time and entry type play no part in
 * equality or hashing.
 */
package com.fendaria.cgm.model;

import com.fendaria.cgm.model.enums.MeterEntryType;
import com.fendaria.cgm.time.SystemTime;

/**
 * A blood glucose meter value the user entered to calibrate the sensor.
 */
public class Meter
{
    /**
     * The public constructor leaves this null, so the database assigns it on insert.
     */
    @DatabasePrimaryKey
    @DatabaseColumn("record_id")
    private Integer m_recordID;

    @DatabaseColumn("meter_value")
    private int m_meterValue;

    /**
     * When the meter reading was taken.
     */
    @DatabaseColumn("system_time_stamp")
    private SystemTime m_meterTimeStamp;

    @DatabaseColumn("recorded_time_stamp")
    private SystemTime m_recordedTimeStamp;

    @DatabaseColumn("transmitter_id")
    private TransmitterId m_transmitterID;

    @DatabaseColumn("meter_entry_type")
    private MeterEntryType m_meterEntryType;

    @SuppressWarnings("unused")
    private Meter()
    {
    }

    public Meter(int meterValue, SystemTime meterTimeStamp, TransmitterId transmitterID, MeterEntryType meterEntryType)
    {
        m_meterValue = meterValue;
        m_meterTimeStamp = meterTimeStamp;
        m_transmitterID = transmitterID;
        m_meterEntryType = meterEntryType;
        // The recorded time comes from the clock at construction and is separate from the given
        // meter time, so a value entered late has a meter time earlier than its recorded time.
        m_recordedTimeStamp = SystemTime.getCurrentSystemTime();
    }

    public int getMeterValue()
    {
        return m_meterValue;
    }

    public SystemTime getMeterTimeStamp()
    {
        return m_meterTimeStamp;
    }

    public TransmitterId getTransmitterID()
    {
        return m_transmitterID;
    }

    public String getStringifiedMeterEntryType()
    {
        return m_meterEntryType.getStringifiedMeterEntryType();
    }

    /**
     * Two entries are the same meter value when value, time and transmitter match.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) { return true; }
        // Comparing classes rather than using instanceof stops a subclass from equalling a Meter,
        // which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) { return false; }
        Meter meter = (Meter) o;
        return m_meterValue == meter.m_meterValue
                && m_meterTimeStamp.equals(meter.m_meterTimeStamp)
                && m_transmitterID.equals(meter.m_transmitterID);
    }

    @Override
    public int hashCode()
    {
        // Hashes the same three fields that equals compares, so equal entries share a hash; e.g. a
        // value of 100 gives 31 * (3100 + timeHash) + idHash.
        return 31 * (31 * m_meterValue + m_meterTimeStamp.hashCode()) + m_transmitterID.hashCode();
    }
}
