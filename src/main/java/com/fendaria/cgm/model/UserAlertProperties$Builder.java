package com.fendaria.cgm.model;

import com.fendaria.cgm.time.TimeSpan;
import com.fendaria.cgm.model.enums.AlertKind;
import com.fendaria.cgm.model.enums.AlertSound;

//======================================================================================================================
// UserAlertProperties$Builder
//======================================================================================================================
public class UserAlertProperties$Builder {
    // Instance variables
    private AlertKind m_alertType;
    /**
     * Unset fields keep Java defaults: false, a zero threshold and zero repeat minutes.
     */
    private boolean   m_isDaytimeAlert;
    private int       m_threshold;
    private int       m_repeatTime;
    private boolean   m_isEnabled;
    private AlertSound m_alertSound;

    //------------------------------------------------------------------------------------------------------------------
    public UserAlertProperties$Builder() {
    }

    //------------------------------------------------------------------------------------------------------------------
    public UserAlertProperties$Builder(UserAlertProperties alert) {
        // Copies raw fields, so a null sound stays null rather than taking the Beep fallback. The
        // recorded timestamp is not copied.
        m_alertType = alert.m_alertType;
        m_isDaytimeAlert = alert.m_isDaytimeAlert;
        m_threshold = alert.m_threshold;
        m_repeatTime = alert.m_repeatTime;
        m_isEnabled = alert.m_isEnabled;
        m_alertSound = alert.m_alertSound;
    }

    //------------------------------------------------------------------------------------------------------------------
    public UserAlertProperties build() {
        // The constructor rechecks the type, so building with an unset or non-user type throws.
        return new UserAlertProperties(m_alertType, m_isDaytimeAlert, m_threshold, TimeSpan.FromMinutes(m_repeatTime), m_isEnabled, m_alertSound);
    }

    //------------------------------------------------------------------------------------------------------------------
    public UserAlertProperties$Builder setAlertSound(AlertSound alertSound) {
        // setAlertType must be called first: with no type set this throws NullPointerException.
        // For UrgentLowGlucose a null sound also throws.
        if (m_alertType.equals(AlertKind.UrgentLowGlucose) && alertSound.equals(AlertSound.VibrateOnly)) {
            m_alertSound = AlertSound.UrgentLow; // Force vibrate only for Urgent Low to be Urgent Low
        } else {
            m_alertSound = alertSound;
        }
        return this;
    }

    //------------------------------------------------------------------------------------------------------------------
    public UserAlertProperties$Builder setAlertType(AlertKind alertType) {
        // An already set sound is not revisited, so set the type before the sound for the Urgent
        // Low substitution to apply.
        m_alertType = alertType;
        return this;
    }

    //------------------------------------------------------------------------------------------------------------------
    public UserAlertProperties$Builder setIsDaytimeAlert(boolean bool) {
        m_isDaytimeAlert = bool;
        return this;
    }

    //------------------------------------------------------------------------------------------------------------------
    public UserAlertProperties$Builder setIsEnabled(boolean bool) {
        m_isEnabled = bool;
        return this;
    }

    //------------------------------------------------------------------------------------------------------------------
    public UserAlertProperties$Builder setRepeatTime(TimeSpan timeSpan) {
        // Only whole minutes are kept, matching the stored column.
        m_repeatTime = timeSpan.getTotalMinutes();
        return this;
    }

    //------------------------------------------------------------------------------------------------------------------
    public UserAlertProperties$Builder setThreshold(int threshold) {
        m_threshold = threshold;
        return this;
    }
}
