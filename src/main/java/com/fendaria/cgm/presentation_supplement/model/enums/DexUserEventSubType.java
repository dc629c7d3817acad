/*
 * Names the subtypes of health and exercise user events by their string forms and converts to and
 * from UserEventSubType by ordinal.
 */
package com.fendaria.cgm.presentation_supplement.model.enums;

import com.fendaria.cgm.model.enums.UserEventSubType;

public enum DexUserEventSubType
{
  /**
   * Declaration order must match UserEventSubType, because fromInternal and toInternal both convert
   * by ordinal.
   */
  EventSubTypeNone("None"),

  HealthSubTypeAlcohol("Alcohol"),
  HealthSubTypeCycle("Cycle"),
  HealthSubTypeIllness("Illness"),
  HealthSubTypeLowSymptoms("LowSymptoms"),
  HealthSubTypeHighSymptoms("HighSymptoms"),
  HealthSubTypeStress("Stress"),

  ExerciseSubTypeLight("Light"),
  ExerciseSubTypeMedium("Medium"),
  ExerciseSubTypeHeavy("Heavy");

  private String m_eventSubType;

  DexUserEventSubType(String eventSubType)
  {
    m_eventSubType = eventSubType;
  }

  public String getEventSubType()
  {
    return m_eventSubType;
  }

  /**
   * Matches the stored short string such as "Light", not the constant name, with exact case; no
   * match, or a null argument, returns null.
   */
  public static DexUserEventSubType fromString(String theSubType)
  {
    for(DexUserEventSubType eventType : values())
    {
      if (eventType.getEventSubType().equals(theSubType))
        return eventType;
    }

    return null;
  }

  public static DexUserEventSubType fromInternal(UserEventSubType eventSubType)
  {
    // A null argument throws NullPointerException from ordinal().
    return values()[eventSubType.ordinal()];
  }

  public UserEventSubType toInternal()
  {
      return UserEventSubType.values()[ordinal()];
  }
}
