/*
 * Holds one Bluetooth event as a database row: each annotated field maps to the named column, and
 * record_id is the primary key. Records are made through the nested Builder, which gathers values
 * from chained setters and hands them all to the private constructor in build(). Only the event
 * type, both payloads and the system time have getters here.
 */
package com.fendaria.cgm.model;

import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.time.TransmitterTime;
import com.fendaria.cgm.model.enums.BluetoothEventType;

@SuppressWarnings("unused")
public class BluetoothEventRecord
{
    /**
     * Column names that are also used by the annotations below are public constants, so other code
     * can refer to the same names.
     */
    public static final String EVENT_TYPE = "bluetooth_event_type";
    public static final String SYSTEM_TIME_STAMP = "record_system_time";

    @DatabaseColumn(EVENT_TYPE)
    private BluetoothEventType m_bluetoothEventType;

    /**
     * A Long object rather than a long, so it can stay null; neither constructor nor the Builder
     * sets it.
     */
    @DatabaseColumn("record_id")
    @DatabasePrimaryKey
    private Long m_recordID;

    @DatabaseColumn(SYSTEM_TIME_STAMP)
    private SystemTime m_recordSystemTime;

    @DatabaseColumn("record_rtc_time")
    private long m_recordRtcTime;

    @DatabaseColumn("glucose_tx_time")
    private TransmitterTime m_glucoseTime;

    @DatabaseColumn("payloadString")
    private String m_payloadString;

    @DatabaseColumn("payloadLong")
    private long m_payloadLong;

    /**
     * Leaves every field null or zero.
     */
    private BluetoothEventRecord() { }

    private BluetoothEventRecord(SystemTime recordSystemTime,
                                 long recordRtcTime,
                                 TransmitterTime glucoseTime,
                                 BluetoothEventType bluetoothEventType,
                                 String payloadString,
                                 long payloadLong)
    {
        this.m_recordSystemTime = recordSystemTime;
        this.m_recordRtcTime = recordRtcTime;
        this.m_glucoseTime = glucoseTime;
        this.m_bluetoothEventType = bluetoothEventType;
        this.m_payloadString = payloadString;
        this.m_payloadLong = payloadLong;
    }

    public BluetoothEventType getBluetoothEventType(){ return m_bluetoothEventType; }
    public long getPayloadLong() {return m_payloadLong; }
    public String getPayloadString() { return m_payloadString; }
    public SystemTime getRecordSystemTime() { return m_recordSystemTime; }


    /**
     * Builder fields start at null or zero, and any setter not called leaves that value in the
     * record. For example, build() with no setters gives a record whose type and times are null
     * and whose payloads are 0.
     */
    public static class Builder
    {
        private SystemTime m_recordSystemTime;
        private long m_recordRtcTime;
        private TransmitterTime m_glucoseTime;
        private String m_payloadString;
        private long m_payloadLong;
        private BluetoothEventType m_bluetoothEventType;


        //region Setters
        public Builder setBluetoothEventType(BluetoothEventType bluetoothEventType)
        {
            // Each setter returns this so calls can be chained.
            m_bluetoothEventType = bluetoothEventType;
            return this;
        }

        public Builder setGlucoseTime(TransmitterTime glucoseTime)
        {
            m_glucoseTime = glucoseTime;
            return this;
        }

        public Builder setPayloadLong(long payloadLong)
        {
            m_payloadLong = payloadLong;
            return this;
        }

        public Builder setPayloadString(String payloadString)
        {
            m_payloadString = payloadString;
            return this;
        }

        public Builder setRecordRtcTime(long recordRtcTime) {
            m_recordRtcTime = recordRtcTime;
            return this;
        }

        public Builder setRecordSystemTime(SystemTime recordSystemTime)
        {
            m_recordSystemTime = recordSystemTime;
            return this;
        }
        //endregion

        public BluetoothEventRecord build()
        {
            // Each call makes a new record from the current values. The builder keeps its values,
            // so a later build() repeats every earlier setter unless it is overwritten.
            return new BluetoothEventRecord(m_recordSystemTime,
                                            m_recordRtcTime,
                                            m_glucoseTime,
                                            m_bluetoothEventType,
                                            m_payloadString,
                                            m_payloadLong);
        }
    }
}
