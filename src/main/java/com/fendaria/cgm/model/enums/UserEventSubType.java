/*
 * Maps each user event subtype to the string it is known by and looks constants up again by that
 * exact string. The Health and Exercise groupings exist only as comments, so nothing here ties a
 * subtype to its parent type.
 */
package com.fendaria.cgm.model.enums;

public enum UserEventSubType {
    EventSubTypeNone("None"),
    //Health
    HealthSubTypeAlcohol("Alcohol"),
    HealthSubTypeCycle("Cycle"),
    HealthSubTypeIllness("Illness"),
    HealthSubTypeLowSymptoms("LowSymptoms"),
    HealthSubTypeHighSymptoms("HighSymptoms"),
    HealthSubTypeStress("Stress"),
    //Exercise
    ExerciseSubTypeLight("Light"),
    ExerciseSubTypeMedium("Medium"),
    ExerciseSubTypeHeavy("Heavy");

    private String m_eventSubType;

    UserEventSubType(String eventSubTypeString) {
        m_eventSubType = eventSubTypeString;
    }

    public String getEventSubType() {
        return m_eventSubType;
    }

    /**
     * Scans in declaration order with a case-sensitive equals. No match, or a null argument,
     * returns null rather than throwing: "Light" gives ExerciseSubTypeLight, "light" gives null.
     */
    public static UserEventSubType fromString(String subType) {
        for (UserEventSubType t : UserEventSubType.values()) {
            if (t.getEventSubType().equals(subType)) return t;
        }
        return null;
    }
}
