/*
 * Presentation wrapper over an internal UserEvent. It is either created from a type, subtype, time
 * and integer value, or wrapped around an existing event. Getters translate type and subtype to
 * their Dex enums and pass time and value straight through. setEventTime writes directly into the
 * wrapped event, so any other holder of the same UserEvent sees the change.
 */
package com.fendaria.cgm.presentation_supplement.model;

import com.fendaria.cgm.model.UserEvent;
import com.fendaria.cgm.presentation_supplement.model.enums.DexUserEventSubType;
import com.fendaria.cgm.presentation_supplement.model.enums.DexUserEventType;
import com.fendaria.cgm.time.SystemTime;
import com.google.gson.GsonBuilder;

public class DexUserEvent 
{
    private UserEvent m_internalEvent;
    
    private DexUserEvent()
    {
    }
    
    public DexUserEvent(DexUserEventType eventType, 
                        DexUserEventSubType eventSubType,
                        SystemTime eventTime,
                        int eventValue) 
    {
        // Both enums are converted before the internal event is built, so a null type or subtype
        // throws NullPointerException.
        m_internalEvent = new UserEvent(eventType.toInternal(),
                                        eventSubType.toInternal(),
                                        eventTime,
                                        eventValue);
    }
    
    public DexUserEventType getEventType()
    {
        return DexUserEventType.fromInternal(m_internalEvent.getEventType());
    }
    
    public DexUserEventSubType getEventSubType()
    {
        return DexUserEventSubType.fromInternal(m_internalEvent.getEventSubType());
    }
    
    public SystemTime getEventTime()
    {
        return m_internalEvent.getEventTime();
    }
    
    public void setEventTime(SystemTime value)
    {
        m_internalEvent.setEventTime(value);
    }
    
    public int getEventValue()
    {
        return m_internalEvent.getEventValue();
    }
    
    @Override
    public String toString()
    {
        // Gson reflects over this wrapper, so the JSON nests the wrapped event's fields under
        // m_internalEvent. A new Gson is built on every call.
        return new GsonBuilder().setPrettyPrinting().create().toJson(this);
    }
    
    /**
     * Shares the given event, with no copy.
     */
    static final public DexUserEvent fromInternal(UserEvent oneEvent)
    {
        DexUserEvent result = new DexUserEvent();
        result.m_internalEvent = oneEvent;
        return result;
    }
    
    public UserEvent toInternal()
    {
        // Returns the same object, so changes made through it are visible through this wrapper.
        return m_internalEvent;
    }
}
