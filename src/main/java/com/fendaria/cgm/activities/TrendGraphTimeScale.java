package com.fendaria.cgm.activities;

/**
 * How much time a trend graph spans, ending now.
 */
public enum TrendGraphTimeScale
{
    ThreeHours(3);

    private final int m_hours;

    TrendGraphTimeScale(int hours)
    {
        m_hours = hours;
    }

    public int getHours()
    {
        return m_hours;
    }
}
