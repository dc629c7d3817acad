package com.fendaria.cgm.model;

import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.time.TransmitterSyncTime;
import com.fendaria.cgm.time.TransmitterTime;
import com.fendaria.cgm.model.enums.SessionLogType;

/**
 * Class representing start or stop events for the Sensor Session
 *
 */
public class SensorSession
{
    /**
     * Sentinel value that represents a stopped session
     */
    public static final long SessionStoppedSignature = 0xFFFFFFFFL;

    /**
     * m_recordID is left null by both public constructors; equals and hashCode ignore it, and
     * getRecordID cannot be called while it is null.
     */
    @DatabasePrimaryKey
    @DatabaseColumn("record_id")
    private Integer m_recordID;

    /**
     * Transmitter ID of the session
     */
    @DatabaseColumn("transmitter_id")
    private TransmitterId m_transmitterID;

    /**
     * The system timestamp of the session start or stop event
     */
    @DatabaseColumn("system_time_stamp")
    private SystemTime m_systemTimeStamp;

    /**
     * The transmitter timestamp of the session start event, unknown for a stop event
     */
    @DatabaseColumn("transmitter_time_stamp")
    private TransmitterTime m_transmitterTimeStamp;

    /**
     * Represents the start of a transmitter session
     */
    @DatabaseColumn("transmitter_session_start_time")
    private long m_transmitterSessionStartTime;

    /**
     * Represents the type of event that started or stopped the session
     */
    @DatabaseColumn("log_type")
    private SessionLogType m_logType;

    /**
     * The system timestamp of when this record was created
     */
    @DatabaseColumn("recorded_time_stamp")
    private SystemTime m_recordedTimeStamp;

    /**
     * Private: other classes get instances only through the two constructors below or by
     * reflection.
     */
    private SensorSession()
    {
    }

    /**
     * Constructor used to create a stopped session
     * @param transmitterID Transmitter ID
     * @param systemTime Time of session stop
     * @param logType Reason we recorded this session change
     */
    public SensorSession(TransmitterId transmitterID, SystemTime systemTime, SessionLogType logType)
    {
        m_transmitterID = transmitterID;
        m_systemTimeStamp = systemTime;
        m_transmitterTimeStamp = TransmitterTime.Unknown;
        // Marks the record as a stop. getSessionSignature returns 0xFFFFFFFF (4294967295) here, so
        // callers test for a stop by comparing against SessionStoppedSignature.
        m_transmitterSessionStartTime = SessionStoppedSignature;
        m_logType = logType;

        // Taken at construction rather than from systemTime, so it can differ from the event time;
        // equals and hashCode leave it out.
        m_recordedTimeStamp = SystemTime.getCurrentSystemTime();
    }

    /**
     * Constructor used to create a starting session
     * @param transmitterID Transmitter ID
     * @param refTime The tuple we'll use to calculate the session signature
     * @param startTime Transmitter start time in seconds
     * @param logType Reason we recorded this session change
     */
    public SensorSession(TransmitterId transmitterID, TransmitterSyncTime refTime, TransmitterTime startTime, SessionLogType logType)
    {
        m_transmitterID = transmitterID;
        m_systemTimeStamp = refTime.getSystemTime();
        m_transmitterTimeStamp = refTime.getTransmitterTime();
        // Shares the field that holds the stop sentinel, so a start time of exactly 0xFFFFFFFF
        // seconds would read as a stopped session.
        m_transmitterSessionStartTime = startTime.getTimeInSeconds();
        m_logType = logType;

        // As in the stop constructor, the record time is the moment of construction.
        m_recordedTimeStamp = SystemTime.getCurrentSystemTime();
    }

    /**
     * Returns the type of event that started or stopped the session
     */
    public SessionLogType getLogType()
    {
        return m_logType;
    }

    /**
     * Returns the record ID
     */
    public int getRecordID()
    {
        // Unboxing throws NullPointerException while m_recordID is null, which holds for any
        // object made by the public constructors until the field is set.
        return m_recordID;
    }

    /**
     * Returns the time at which the session start/stop was recorded
     */
    public SystemTime getRecordedSystemTime()
    {
        return m_recordedTimeStamp;
    }

    /**
     * Returns the transmitter's session ID
     */
    public long getSessionSignature()
    {
        return m_transmitterSessionStartTime;
    }

    /**
     * Returns the session signature as a sync time object
     *   to make code downstream easier to read
     */
    public TransmitterSyncTime getSessionSignatureAsSyncTime()
    {
        // For a stop record the start time passed on is the sentinel and the transmitter stamp is
        // TransmitterTime.Unknown.
        return TransmitterSyncTime.create(
                new TransmitterSyncTime(m_systemTimeStamp, m_transmitterTimeStamp),
                new TransmitterTime(m_transmitterSessionStartTime));
    }

    /**
     * Returns system time recorded with session start/stop
     */
    public SystemTime getSystemTimeStamp()
    {
        return m_systemTimeStamp;
    }

    public TransmitterId getTransmitterID()
    {
        return m_transmitterID;
    }

    /**
     * Returns transmitter time recorded with session start/stop
     */
    public TransmitterTime getTransmitterTimeStamp()
    {
        return m_transmitterTimeStamp;
    }

    /**
     * Returns whether or not the sensor session was started
     */
    public boolean isSessionStarted()
    {
        boolean sessionStarted;

        // Switching on a null m_logType throws NullPointerException. Only these three types count
        // as started; every other value, including any added to the enum later, yields false.
        switch (m_logType)
        {
        case CGMSessionStartedOnDisplay:
        case CGMSessionStartedOnTxFromThisDisplay:
        case CGMSessionJoinedOnTx:
            sessionStarted = true;
            break;
        default:
            sessionStarted = false;
            break;
        }

        return sessionStarted;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        SensorSession that = (SensorSession) o;

        // Compares every field except m_recordID and m_recordedTimeStamp, so the same event
        // recorded twice compares equal. hashCode uses the same five fields and must be kept in
        // step.
        if (m_transmitterSessionStartTime != that.m_transmitterSessionStartTime)
        {
            return false;
        }
        if (m_logType != that.m_logType)
        {
            return false;
        }
        if (m_systemTimeStamp != null ? !m_systemTimeStamp.equals(that.m_systemTimeStamp) :
                that.m_systemTimeStamp != null)
        {
            return false;
        }
        if (m_transmitterID != null ? !m_transmitterID.equals(that.m_transmitterID) :
                that.m_transmitterID != null)
        {
            return false;
        }
        if (m_transmitterTimeStamp != null ?
                !m_transmitterTimeStamp.equals(that.m_transmitterTimeStamp) :
                that.m_transmitterTimeStamp != null)
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        int result = m_transmitterID != null ? m_transmitterID.hashCode() : 0;
        result = 31 * result + (m_systemTimeStamp != null ? m_systemTimeStamp.hashCode() : 0);
        result = 31 * result + (m_transmitterTimeStamp != null ? m_transmitterTimeStamp.hashCode() : 0);
        // Folds the long into an int. For the stop sentinel 0xFFFFFFFF the high half is 0, so the
        // XOR stays 0xFFFFFFFF, which casts to -1.
        result = 31 * result + (int) (m_transmitterSessionStartTime ^ (m_transmitterSessionStartTime >>> 32));
        result = 31 * result + (m_logType != null ? m_logType.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        return "SensorSession{"
                + "m_transmitterID=" + m_transmitterID
                + ", m_systemTimeStamp=" + m_systemTimeStamp
                + ", m_transmitterTimeStamp=" + m_transmitterTimeStamp
                + ", m_transmitterSessionStartTime=" + m_transmitterSessionStartTime
                + ", m_logType=" + m_logType
                + ", m_recordedTimeStamp=" + m_recordedTimeStamp
                + ", m_recordID=" + m_recordID + '}';
    }
}
