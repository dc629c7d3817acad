package com.fendaria.cgm.model;

/**
 * One setting row. The class name is the table name the content provider reads.
 */
public class KeyValuePair
{
    @DatabasePrimaryKey
    @DatabaseColumn("key")
    private String m_key;

    @DatabaseColumn("value")
    private String m_value;

    @SuppressWarnings("unused")
    private KeyValuePair()
    {
    }

    public KeyValuePair(String key, String value)
    {
        m_key = key;
        m_value = value;
    }

    public String getValue()
    {
        return m_value;
    }
}
