/*
 * Names user event kinds by their strings and converts to and from UserEventType by ordinal, so
 * both enums must declare their constants in the same order.
 */
package com.fendaria.cgm.presentation_supplement.model.enums;

import com.fendaria.cgm.model.enums.UserEventType;

public enum DexUserEventType
{
  /**
   * Unknown is looked up by the string "Undefined", not "Unknown".
   */
  Unknown("Undefined"),
  Carbs("Carbs"),
  Insulin("Insulin"),
  Health("Health"),
  Exercise("Exercise");

  private String m_userEventType;

  DexUserEventType(String userEventType)
  {
    m_userEventType = userEventType;
  }

  public String getUserEventType()
  {
    return m_userEventType;
  }

  /**
   * Exact, case-sensitive match; no match or a null argument gives null.
   */
  public static DexUserEventType fromString(String theType)
  {
    for(DexUserEventType eventType : values())
    {
      if (eventType.getUserEventType().equals(theType))
        return eventType;
    }

    return null;
  }

  public static DexUserEventType fromInternal(UserEventType eventType)
  {
    return values()[eventType.ordinal()];
  }

  public UserEventType toInternal()
  {
      return UserEventType.values()[ordinal()];
  }
}
