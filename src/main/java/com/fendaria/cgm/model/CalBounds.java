/*
 * Holds one row of calibration limits: linearity bounds, two wedge error bounds, a BG weight and
 * the last BG, with the time of the last calibration when there is one. The constructor stamps the
 * row with the current system time. equals and hashCode compare every field except the record ID
 * and that stamp, so bounds built at different moments can still be equal. The last calibration is
 * stored as two separate times and rebuilt into a TransmitterSyncTime on demand.
 */
package com.fendaria.cgm.model;

import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.time.TransmitterSyncTime;
import com.fendaria.cgm.time.TransmitterTime;

/**
 * Calibration bounds: linearity and wedge limits plus the last calibration.
 */
public class CalBounds
{
    @DatabaseColumn("system_time_stamp")
    private SystemTime m_recordedTimeStamp;

    @DatabaseColumn("record_id")
    @DatabasePrimaryKey
    private Integer m_recordID;

    @DatabaseColumn("bg_weight")
    private int m_bgWeight;

    // This is the last BG entered by the user
    @DatabaseColumn("last_bag")
    private int m_lastBg;

    // This is the last calibration time
    @DatabaseColumn("last_bg_system_time")
    private SystemTime m_lastBgSystemTime;

    @DatabaseColumn("last_bg_transmitter_time")
    private TransmitterTime m_lastTransmitterTime;

    @DatabaseColumn("linearity_bound_low")
    private int m_linearityBoundLow;

    @DatabaseColumn("linearity_bound_high")
    private int m_linearityBoundHigh;

    @DatabaseColumn("wedge_bound_error0")
    private int m_wedgeBoundError0;

    @DatabaseColumn("wedge_bound_error1")
    private int m_wedgeBoundError1;

    @SuppressWarnings("unused") private CalBounds() { }
    /**
     * The parameter order is wedge1 before wedge0, and lower limit before upper. Callers passing
     * literals must keep that order.
     */
    @SuppressWarnings("SameParameterValue")
    public CalBounds(int wedge1,
                     int wedge0,
                     int lowerLimit,
                     int upperLimit,
                     short weightSd,
                     int bg,
                     TransmitterSyncTime lastCalibration)
    {
        m_linearityBoundHigh = upperLimit;
        m_linearityBoundLow = lowerLimit;
        m_wedgeBoundError1 = wedge1;
        m_wedgeBoundError0 = wedge0;
        // The short is widened to int for storage, and getBgWeight narrows it back. The value
        // always fits, because it arrived as a short.
        m_bgWeight = weightSd;
        m_lastBg = bg;
        // A calibration whose transmitter time equals TransmitterTime.Zero counts as no calibration. Both times
        // then stay null, and getLastCalibrationTime returns null.
        if (lastCalibration == null || lastCalibration.getTransmitterTime().equals(TransmitterTime.Zero))
        {
            m_lastBgSystemTime = null;
            m_lastTransmitterTime = null;
        }
        else
        {
            m_lastBgSystemTime = lastCalibration.getSystemTime();
            m_lastTransmitterTime = lastCalibration.getTransmitterTime();
        }

        // The stamp records when this object was built. It takes no part in equals or hashCode.
        m_recordedTimeStamp = SystemTime.getCurrentSystemTime();
    }

    /**
     * Tracing the arguments: wedge1 = 20, wedge0 = 600, linearity low = 20, high = 600, weight 0,
     * last BG 0, and a null calibration, so both calibration times are null.
     */
    public static CalBounds getDefault(){
        return new CalBounds(20,
                             600,
                             20,
                             600,
                             (short) 0,
                             0,
                             null);
    }

    @Override public boolean equals(Object object)
    {
        // result starts true and each check can only set it to false. Passing every check
        // therefore yields true.
        boolean result = true;
        if (this == object)
            result = true;
        else if ((object == null) || (getClass() != object.getClass()))
            result = false;
        else
        {
            CalBounds bounds = (CalBounds) object;

            if (m_bgWeight != bounds.m_bgWeight)
                result = false;
            else if (m_lastBg != bounds.m_lastBg)
                result = false;
            else if (m_linearityBoundLow != bounds.m_linearityBoundLow)
                result = false;
            else if (m_linearityBoundHigh != bounds.m_linearityBoundHigh)
                result = false;
            else if (m_wedgeBoundError0 != bounds.m_wedgeBoundError0)
                result = false;
            else if (m_wedgeBoundError1 != bounds.m_wedgeBoundError1)
                result = false;
            else
            {
                // The time comparison treats nulls explicitly: both null counts as equal, and
                // exactly one null as unequal. Both time checks run even after a mismatch, but
                // once false the result stays false.
                if (m_lastBgSystemTime != null)
                {
                    if (!m_lastBgSystemTime.equals(bounds.m_lastBgSystemTime))
                        result = false;
                }
                else if (bounds.m_lastBgSystemTime != null)
                    result = false;

                if (m_lastTransmitterTime != null)
                {
                    if (!m_lastTransmitterTime.equals(bounds.m_lastTransmitterTime))
                        result = false;
                }
                else if (bounds.m_lastTransmitterTime != null)
                    result = false;
            }
        }

        return result;
    }

    /**
     * Narrows the stored int back to the short it came from.
     */
    public short getBgWeight()
    {
        return (short) m_bgWeight;
    }

    public int getError0Bound()
    {
        return m_wedgeBoundError0;
    }

    public int getError1Bound()
    {
        return m_wedgeBoundError1;
    }

    public int getLastBg()
    {
        return m_lastBg;
    }

    public TransmitterSyncTime getLastCalibrationTime()
    {
        // Returns null when there is no calibration. The constructor sets both times together, so
        // a null system time there means a null transmitter time as well.
        return (m_lastBgSystemTime == null) ? null : new TransmitterSyncTime(m_lastBgSystemTime, m_lastTransmitterTime);
    }

    public int getLinearityCheckHigh(){ return m_linearityBoundHigh; }
    public int getLinearityCheckLow(){ return m_linearityBoundLow; }

    @Override public int hashCode()
    {
        // Only fields compared in equals() take part, so equal bounds hash alike
        int result = 0;
        result = 31 * result + m_bgWeight;
        result = 31 * result + m_lastBg;
        result = 31 * result + (m_lastBgSystemTime != null ? m_lastBgSystemTime.hashCode() : 0);
        result = 31 * result + (m_lastTransmitterTime != null ? m_lastTransmitterTime.hashCode() : 0);
        result = 31 * result + m_linearityBoundLow;
        result = 31 * result + m_linearityBoundHigh;
        result = 31 * result + m_wedgeBoundError0;
        result = 31 * result + m_wedgeBoundError1;
        return result;
    }

    @Override
    public String toString() {
        // Unlike equals, this also prints the record ID and the recorded timestamp.
        return "CalBounds{" +
            "m_recordedTimeStamp=" + m_recordedTimeStamp +
            ", m_recordID=" + m_recordID +
            ", m_bgWeight=" + m_bgWeight +
            ", m_lastBg=" + m_lastBg +
            ", m_lastBgSystemTime=" + m_lastBgSystemTime +
            ", m_lastTransmitterTime=" + m_lastTransmitterTime +
            ", m_linearityBoundLow=" + m_linearityBoundLow +
            ", m_linearityBoundHigh=" + m_linearityBoundHigh +
            ", m_wedgeBoundError0=" + m_wedgeBoundError0 +
            ", m_wedgeBoundError1=" + m_wedgeBoundError1 +
            '}';
    }
}
