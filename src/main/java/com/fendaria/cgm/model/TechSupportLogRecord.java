package com.fendaria.cgm.model;

import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.model.enums.TechSupportActivityType;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Represents one technical support log entry (activity type, subtype, data, time).
 *
 */
public class TechSupportLogRecord
{
    /**
     * Left null by the public constructor until the record is stored; getRecordID reads -1 while
     * it is null.
     */
    @DatabasePrimaryKey
    @DatabaseColumn("record_id")
    private Integer m_recordID;

    /**
     * Activity type.
     */
    @DatabaseColumn("activity_type")
    private TechSupportActivityType m_activityType;

    /**
     * Activity subtype.  Used for storing additional information, depending
     * on type of log record.
     */
    @DatabaseColumn("activity_sub_type")
    private String m_activitySubType;

    /**
     * Data (stringified).  Used for storing additional information, depending
     * on the type of log record.
     */
    @DatabaseColumn("data")
    private String m_data;

    /**
     * Timestamp of creation.
     */
    @DatabaseColumn("recorded_time_stamp")
    private SystemTime m_recordedTimeStamp;


    private TechSupportLogRecord()
    {
    }

    /**
     * Primary constructor
     *
     * @param activityType Activity type.  Can be used in combination with
     *                     subtype and data for storing related information.
     * @param activitySubType Activity subtype.  Can be used in combination with
     *                        type and data for storing related information.
     * @param data Additional free form data storage.  Can be used in combination with
     *             type and subtype for storing related information.
     */
    public TechSupportLogRecord(
            TechSupportActivityType activityType,
            String activitySubType,
            String data)
    {
        // No argument is checked, so type, subtype and data may each be null.
        m_activityType = activityType;
        m_activitySubType = activitySubType;
        m_data = data;
        // The timestamp is taken at construction, not when the record is stored.
        m_recordedTimeStamp = SystemTime.getCurrentSystemTime();
    }


    /**
     * Gets the activity subtype
     *
     * @return The activity subtype
     */
    public String getActivitySubType()
    {
        return m_activitySubType;
    }


    /**
     * Gets the activity type.
     *
     * @return The activity type
     */
    public TechSupportActivityType getActivityType()
    {
        return m_activityType;
    }


    /**
     * Gets the free form activity data
     *
     * @return The free form activity data
     */
    public String getData()
    {
        return m_data;
    }


    /**
     * gets the id of this record
     *
     * @return the id of this record
     */
    public int getRecordID()
    {
        return (m_recordID == null) ? -1 : m_recordID;
    }


    /**
     * gets the date that this record was written
     *
     * @return the date that this record was written
     */
    public SystemTime getRecordedTimeStamp()
    {
        return m_recordedTimeStamp;
    }

    @Override
    public String toString()
    {
        // A new Gson is built on every call. By default Gson leaves out null fields, so an unset
        // m_recordID or a null subtype or data is missing from the output instead of being shown
        // as null.
        Gson gson = new GsonBuilder()
                .setPrettyPrinting()
                .create();

        return gson.toJson(this);
    }
}
