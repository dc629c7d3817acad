/*
 * Wraps one internal UserAlertProperties (kind, daytime flag, threshold, repeat time, enabled
 * flag, sound) and translates kind and sound to their Dex enums. The class has no setters, and
 * instances come from fromInternal, getDefaultUserAlert or Builder. To change a value, seed a
 * Builder with an existing instance, set fields, and call build to get a new wrapper. toInternal
 * unwraps an instance for handing back to AlertSettings.
 */
package com.fendaria.cgm.presentation_supplement.model;

import com.fendaria.cgm.model.UserAlertProperties;
import com.fendaria.cgm.model.enums.AlertKind;
import com.fendaria.cgm.presentation.model.enums.DexAlertKind;
import com.fendaria.cgm.presentation_supplement.model.enums.DexAlertSound;
import com.fendaria.cgm.time.TimeSpan;

public class DexUserAlertProperties 
{
    private UserAlertProperties m_internalUserAlertProperties;

    /**
     * A zero TimeSpan is the repeat time this class names as never repeating.
     */
    public static final TimeSpan REPEAT_NEVER = TimeSpan.Zero;

    private DexUserAlertProperties()
    {
    }

    /**
     * Overloads rather than overrides Object.equals, so equals(Object) and hash-based collections
     * still compare by identity. All six fields are evaluated before any early return: threshold,
     * flags and enums by ==, repeat time by equals. A null argument or a null repeat time throws
     * NullPointerException.
     */
    public boolean equals(DexUserAlertProperties otherUserAlertProperties)
    {
        boolean sameType = this.getAlertType() == otherUserAlertProperties.getAlertType();
        boolean sameDaytime = this.isDaytimeAlert() == otherUserAlertProperties.isDaytimeAlert();
        boolean sameThreshold = this.getThreshold() == otherUserAlertProperties.getThreshold();
        boolean sameRepeatTime = this.getRepeatTime().equals(otherUserAlertProperties.getRepeatTime());
        boolean sameEnabled = this.isEnabled() == otherUserAlertProperties.isEnabled();
        boolean sameAlertSound = this.getAlertSound() == otherUserAlertProperties.getAlertSound();

        if (!sameType) return false;
        if (!sameDaytime) return false;
        if (!sameThreshold) return false;
        if (!sameRepeatTime) return false;
        if (!sameEnabled) return false;
        if (!sameAlertSound) return false;

        return true;
    }
    
    public DexAlertKind getAlertType()
    {
        return DexAlertKind.fromInternal(m_internalUserAlertProperties.getAlertType());
    }

    public boolean isDaytimeAlert()
    {
        return m_internalUserAlertProperties.isDaytimeAlert();
    }

    public int getThreshold()
    {
        return m_internalUserAlertProperties.getThreshold();
    }

    public TimeSpan getRepeatTime()
    {
        return m_internalUserAlertProperties.getRepeatTime();
    }

    public boolean isEnabled()
    {
        return m_internalUserAlertProperties.isEnabled();
    }

    public DexAlertSound getAlertSound()
    {
        // Round-trips the sound through its string form: internal sound, then getAlertSoundString,
        // then DexAlertSound.fromString.
        return DexAlertSound.fromString(m_internalUserAlertProperties.getAlertSound().getAlertSoundString());
    }

    /**
     * Converts the kind by ordinal, takes the internal default for it, and wraps that default.
     */
    static final public DexUserAlertProperties getDefaultUserAlert(DexAlertKind alertType)
    {
        AlertKind internalAlertKind = alertType.toInternal();
        UserAlertProperties internalUap = UserAlertProperties.getDefaultUserAlert(internalAlertKind);
        return fromInternal(internalUap);
    }

    static final public DexUserAlertProperties fromInternal(UserAlertProperties internalUap)
    {
        DexUserAlertProperties result = new DexUserAlertProperties();
        result.m_internalUserAlertProperties = internalUap;
        return result;
    }

    @Override
    public String toString()
    {
        return "UserAlertProperties{" +
                "m_internalUserAlertProperties=" + m_internalUserAlertProperties +
                '}';
    }

    /**
     * Returns the wrapped object itself, not a copy. A null argument throws NullPointerException.
     */
    static public UserAlertProperties toInternal(DexUserAlertProperties alertProperties)
    {
        return alertProperties.m_internalUserAlertProperties;
    }

    /**
     * Seeded from an existing instance, so fields left unset keep that instance's values. Each
     * setter forwards to the internal builder and returns this for chaining.
     */
    static public class Builder
    {
        UserAlertProperties.Builder m_internalBuilder;

        public Builder(DexUserAlertProperties settings)
        {
            // A null settings argument throws NullPointerException here.
            m_internalBuilder = new UserAlertProperties.Builder(settings.m_internalUserAlertProperties);
        }

        public Builder setIsEnabled(boolean isEnabled)
        {
            m_internalBuilder.setIsEnabled(isEnabled);
            return this;
        }

        public Builder setRepeatTime(TimeSpan timeSpan)
        {
            m_internalBuilder.setRepeatTime(timeSpan);
            return this;
        }

        public Builder setThreshold(int threshold)
        {
            m_internalBuilder.setThreshold(threshold);
            return this;
        }

        public Builder setAlertType(DexAlertKind alertKind)
        {
            m_internalBuilder.setAlertType(alertKind.toInternal());
            return this;
        }

        public Builder setAlertSound(DexAlertSound sound)
        {
            // Converts the sound with DexAlertSound.toInternal before storing it.
            m_internalBuilder.setAlertSound(sound.toInternal());
            return this;
        }

        public Builder setIsDaytimeAlert(boolean daytimeAlert)
        {
            m_internalBuilder.setIsDaytimeAlert(daytimeAlert);
            return this;
        }

        /**
         * Each call wraps whatever the internal builder produces in a new DexUserAlertProperties.
         */
        public DexUserAlertProperties build()
        {
            DexUserAlertProperties result = new DexUserAlertProperties();
            result.m_internalUserAlertProperties = m_internalBuilder.build();
            return result;
        }
    }
}
