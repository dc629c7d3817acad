package com.fendaria.cgm.model.enums;

/**
 * Phone interactions reported to the tech support log.
 */
public enum InteractionType
{
    ScreenOn,
    ScreenOff,
    UserPresent
}
