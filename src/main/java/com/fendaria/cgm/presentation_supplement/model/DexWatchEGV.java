/*
 * Holds one glucose reading for the watch: timestamp, trend arrow and integer value, all set in
 * the constructor and only read afterwards. toString renders the three fields as pretty-printed
 * JSON with a new Gson on each call.
 */
package com.fendaria.cgm.presentation_supplement.model;

import com.fendaria.cgm.presentation.model.enums.DexTrendArrow;
import com.google.gson.GsonBuilder;

public class DexWatchEGV
{
    private long            m_time;
    private DexTrendArrow   m_trend;
    private int             m_value;

    public DexWatchEGV(final long time, final DexTrendArrow trend, final int value)
    {
        m_time  = time;
        m_trend = trend;
        m_value = value;
    }

    public DexTrendArrow getTrendArrow()
    {
        return m_trend;
    }

    public int getGlucoseValue()
    {
        return m_value;
    }

    public long getUnixTimestamp()
    {
        return m_time;
    }

    @Override
    public String toString() {
        return new GsonBuilder().setPrettyPrinting().create().toJson(this);
    }
}
