// Stand-in for Play services' com.google.android.gms.wearable.DataMap: the key/value content of a
// data item in the in-process data layer.
package com.google.android.gms.wearable;

import java.util.HashMap;
import java.util.Map;

public class DataMap
{
    private final Map<String, Object> m_values = new HashMap<>();

    public void putString(String key, String value)
    {
        m_values.put(key, value);
    }

    /**
     * Null when the key is absent.
     */
    public String getString(String key)
    {
        Object value = m_values.get(key);
        return value instanceof String ? (String) value : null;
    }

    DataMap copy()
    {
        DataMap result = new DataMap();
        result.m_values.putAll(m_values);
        return result;
    }

    @Override
    public boolean equals(Object other)
    {
        return other instanceof DataMap && m_values.equals(((DataMap) other).m_values);
    }

    @Override
    public int hashCode()
    {
        return m_values.hashCode();
    }
}
