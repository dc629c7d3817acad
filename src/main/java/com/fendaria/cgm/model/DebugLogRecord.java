/*
 * Stores a tag and message as a log row, stamped with the current system time when it is built. No
 * constructor sets the record ID. getRecordID reports -1 while the ID is null, and toString
 * returns the record as pretty-printed JSON.
 */
package com.fendaria.cgm.model;

import com.fendaria.cgm.time.SystemTime;
import com.google.gson.GsonBuilder;

public class DebugLogRecord
{
    @DatabaseColumn("record_id")
    @DatabasePrimaryKey
    private Integer m_recordID;

    @DatabaseColumn("recorded_time_stamp")
    private SystemTime m_recordedTimeStamp;

    @DatabaseColumn("tag")
    private String m_tag;

    @DatabaseColumn("message")
    private String m_message;

    @SuppressWarnings("unused")
    private DebugLogRecord() { }

    public DebugLogRecord(String tag, String message)
    {
        m_tag = tag;
        m_message = message;
        m_recordedTimeStamp = SystemTime.getCurrentSystemTime();
    }

    public String getMessage()
    {
        return m_message;
    }

    public int getRecordID()
    {
        // -1 stands for "no ID yet" instead of unboxing a null.
        return (m_recordID == null) ? -1 : m_recordID;
    }

    public SystemTime getRecordedTimeStamp()
    {
        return m_recordedTimeStamp;
    }

    public String getTag()
    {
        return m_tag;
    }

    @Override public String toString()
    {
        return (new GsonBuilder().setPrettyPrinting().create().toJson(this));
    }
}
