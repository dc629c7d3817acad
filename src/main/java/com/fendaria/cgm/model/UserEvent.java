/*
 * Records one user-entered event: a type, a subtype, the time it happened and an integer value,
 * together with the time the object was created. The record ID is never set by the public
 * constructor and is only read back through getRecordID. Only the event time can change after
 * construction, and toString renders the fields as pretty-printed JSON through Gson.
 */
package com.fendaria.cgm.model;

import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.model.enums.UserEventSubType;
import com.fendaria.cgm.model.enums.UserEventType;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class UserEvent {

    // Instance variables
    @DatabasePrimaryKey
    @DatabaseColumn("record_id")
    private Integer m_recordID; // <--- ! This is the field you want to use when getting the primary key;

    @DatabaseColumn("event_type")
    private UserEventType m_eventType;

    @DatabaseColumn("event_sub_type")
    private UserEventSubType m_eventSubType;

    /**
     * When the event happened, as given by the caller and changeable through setEventTime; this is
     * separate from m_recordedTimeStamp, the moment of creation.
     */
    @DatabaseColumn("event_time")
    private SystemTime m_eventTime;

    @DatabaseColumn("event_value")
    private int m_eventValue;

    @DatabaseColumn("recorded_time_stamp")
    private SystemTime m_recordedTimeStamp;


    //------------------------------------------------------------------------------------------------------------------
    @SuppressWarnings("UnusedDeclaration")
    private UserEvent() {
    }

    //------------------------------------------------------------------------------------------------------------------
    public UserEvent(UserEventType userEventType, UserEventSubType userEventSubType, SystemTime eventTime, int eventValue) {
        m_eventType = userEventType;
        m_eventSubType = userEventSubType;
        m_eventTime = eventTime;
        m_eventValue = eventValue;

        // Taken at construction, so it marks when this object was made, not when the event
        // occurred.
        m_recordedTimeStamp = SystemTime.getCurrentSystemTime();
    }

    //------------------------------------------------------------------------------------------------------------------
    public UserEventSubType getEventSubType() {
        return m_eventSubType;
    }

    //------------------------------------------------------------------------------------------------------------------
    public SystemTime getEventTime() {
        return m_eventTime;
    }

    //------------------------------------------------------------------------------------------------------------------
    public UserEventType getEventType() {
        return m_eventType;
    }

    //------------------------------------------------------------------------------------------------------------------
    public int getEventValue() {
        return m_eventValue;
    }

    //------------------------------------------------------------------------------------------------------------------
    public int getRecordID() {
        // Unboxes the Integer field, so it throws NullPointerException while m_recordID is still
        // null, as it is after the public constructor.
        return m_recordID;
    }

    //------------------------------------------------------------------------------------------------------------------
    public SystemTime getRecordedTimeStamp() {
        return m_recordedTimeStamp;
    }

    //------------------------------------------------------------------------------------------------------------------
    public void setEventTime(SystemTime eventTime) {
        // Changes only the event time; the recorded time stamp keeps its construction value.
        m_eventTime = eventTime;
    }

    //------------------------------------------------------------------------------------------------------------------
    @Override
    public String toString() {
        // Builds a new Gson on each call. By Gson's defaults, null fields are left out and the
        // JSON keys are the field names, such as m_eventType.
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        return gson.toJson(this);
    }

}
