package com.fendaria.cgm.model.enums;

/**
 * Where alert sound is played.
 */
public enum SpeakerType
{
    BuiltIn,
    Headphones
}
