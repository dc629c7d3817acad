// Stand-in for the health platform SDK's com.samsung.android.sdk.healthdata.HealthData: one record
// of a health data type, as named property values.
package com.samsung.android.sdk.healthdata;

import java.util.HashMap;
import java.util.Map;

public class HealthData
{
    private final Map<String, Object> m_values = new HashMap<>();

    public void putLong(String key, long value)
    {
        m_values.put(key, value);
    }

    public void putFloat(String key, float value)
    {
        m_values.put(key, value);
    }

    public long getLong(String key)
    {
        Object value = m_values.get(key);
        return value instanceof Long ? (Long) value : 0L;
    }

    public float getFloat(String key)
    {
        Object value = m_values.get(key);
        return value instanceof Float ? (Float) value : 0f;
    }
}
