/*
 * Pairs each user event category with its string form and resolves a string back to its constant.
 */
package com.fendaria.cgm.model.enums;

public enum UserEventType {
    Unknown("Undefined"),
    Carbs("Carbs"),
    Insulin("Insulin"),
    Health("Health"),
    Exercise("Exercise");

    private String m_userEventType;

    UserEventType(String eventTypeString) {
        m_userEventType = eventTypeString;
    }

    public String getUserEventType() {
        return m_userEventType;
    }

    /**
     * Matching is exact and case-sensitive, so "Undefined" (not "Unknown") yields Unknown. Any
     * unmatched string or null yields null.
     */
    public static UserEventType fromString(String type) {
        for (UserEventType t : UserEventType.values()) {
            if (t.getUserEventType().equals(type)) return t;
        }
        return null;
    }
}
