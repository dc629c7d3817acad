package com.fendaria.cgm.model;

/**
 * One queued upload: its JSON body under the sequence number it was queued with.
 */
public class DataPostKeyValuePair
{
    @DatabaseColumn("sequence_number")
    private long m_sequenceNumber;

    @DatabaseColumn("post_json")
    private String m_postJSON;

    @SuppressWarnings("unused")
    private DataPostKeyValuePair()
    {
    }

    public DataPostKeyValuePair(long sequenceNumber, String postJSON)
    {
        m_sequenceNumber = sequenceNumber;
        m_postJSON = postJSON;
    }

    public String getPostJSON()
    {
        return m_postJSON;
    }
}
