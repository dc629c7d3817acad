package com.fendaria.cgm.model;

import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.model.enums.EGVDisplayState;
import com.fendaria.cgm.model.enums.TrendArrow;

/**
 * Holds the glucose information needed to update the glucose display.
 */
public class DisplayGlucose
{
    private int m_egv;
    private TrendArrow m_trendArrow;
    private EGVDisplayState m_displayState;
    /**
     * The default is the stopped-session signature. The state-only constructor and the
     * Bluetooth-off factory keep it, but the reading constructor always overwrites it, even with
     * null.
     */
    private SystemTime m_sessionStartTime = new SystemTime(SensorSession.SessionStoppedSignature);
    private SystemTime m_transmitterIdSettingTime;

    private DisplayGlucose()
    {
    }

    public DisplayGlucose(int egv, TrendArrow trendArrow, EGVDisplayState displayState, SystemTime sessionStartTime)
    {
        // Keeps only the low 10 bits, giving a value from 0 to 1023. For example, 1030 (0x406)
        // becomes 6, and -1 becomes 1023.
        m_egv = egv & 0x03FF;
        m_trendArrow = trendArrow;
        m_displayState = displayState;
        m_sessionStartTime = sessionStartTime;
    }

    /**
     * The EGV stays 0 and the trend arrow null. The caller supplies the transmitter ID setting
     * time, which only this constructor sets.
     */
    public DisplayGlucose(EGVDisplayState displayState, SystemTime transmitterIdSettingTime)
    {
        m_displayState = displayState;
        m_transmitterIdSettingTime = transmitterIdSettingTime;
    }


    /**
     * Only the display state is set. The EGV is 0, the arrow null, and the session start the
     * stopped signature.
     */
    public static DisplayGlucose createDisplayGlucoseForBluetoothOff()
    {
        DisplayGlucose reading = new DisplayGlucose();
        reading.m_displayState = EGVDisplayState.BluetoothOff;

        return reading;
    }

    public EGVDisplayState getDisplayState()
    {
        return m_displayState;
    }

    public int getEgv()
    {
        return m_egv;
    }

    public SystemTime getSessionStartTime() { return m_sessionStartTime; }

    public SystemTime getTransmitterIdSettingTime(){ return m_transmitterIdSettingTime; }

    public TrendArrow getTrendArrow()
    {
        // A null arrow, left by every path except the reading constructor, is reported as
        // TrendArrow.None.
        return (m_trendArrow == null) ? TrendArrow.None : m_trendArrow;
    }

    @Override public String toString()
    {
        // The transmitter ID setting time is not printed.
        return "{" +
                "displayState=" + m_displayState +
                ", sessionStartTime=" + m_sessionStartTime +
                ", egv=" + m_egv +
                ", trendArrow=" + m_trendArrow +
                '}';
    }
}
