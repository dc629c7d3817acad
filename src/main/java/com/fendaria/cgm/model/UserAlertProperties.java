/*
 * Holds the settings of one user-adjustable alert: its kind, daytime flag, threshold, repeat
 * interval, enabled flag and sound, plus the moment the settings were made. Instances are
 * assembled through the nested Builder, whose build() feeds the package-private constructor. That
 * constructor rejects any kind for which AlertKind.isUserAlert() is false and stamps the current
 * system time. getDefaultUserAlert picks one of six preset builder chains by kind. Repeat time
 * moves as whole minutes in an int between Builder, instance and column, and becomes a TimeSpan
 * again only in getRepeatTime.
 */
package com.fendaria.cgm.model;

import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.time.TimeSpan;
import com.fendaria.cgm.model.enums.AlertKind;
import com.fendaria.cgm.model.enums.AlertSound;

//======================================================================================================================
// UserAlertProperties
//======================================================================================================================
public class UserAlertProperties {
    // Class constants
    private static final TimeSpan REPEAT_NEVER = TimeSpan.Zero;

    // Instance variables
    @DatabaseColumn("record_id")
    private final Integer m_recordID = 0; // +++++ Database use ONLY +++++

    /**
     * Carries the primary-key annotation, so the alert kind, not record_id, is what the annotation
     * marks as identifying a stored row.
     */
    @DatabaseColumn("alert_type")
    @DatabasePrimaryKey
    AlertKind m_alertType;

    @DatabaseColumn("is_daytime_alert")
    boolean m_isDaytimeAlert;

    /**
     * The comparison value for the alert; for OutOfRange the constructor replaces it with the
     * repeat minutes, so the no-data default ends up as 30.
     */
    @DatabaseColumn("threshold")
    int m_threshold;

    /**
     * Repeat interval in whole minutes; 0 is the value of REPEAT_NEVER, and the rate, high and low
     * presets all store it.
     */
    @DatabaseColumn("repeat_time")
    int m_repeatTime;

    @DatabaseColumn("is_enabled")
    boolean m_isEnabled;

    /**
     * Can be null, because the Builder accepts a null sound for any kind other than
     * UrgentLowGlucose; getAlertSound substitutes the default instead of returning null.
     */
    @DatabaseColumn("alert_sound")
    AlertSound m_alertSound;

    /**
     * Set on each construction; the Builder does not carry it, so a copy rebuilt through
     * Builder(UserAlertProperties) gets a new stamp.
     */
    @DatabaseColumn("recorded_time_stamp")
    private SystemTime m_recordedTimeStamp;

    //------------------------------------------------------------------------------------------------------------------
    private UserAlertProperties() {}
    //------------------------------------------------------------------------------------------------------------------
    UserAlertProperties(AlertKind alertType, boolean isDaytimeAlert, int threshold, TimeSpan repeatTime, boolean isEnabled, AlertSound alertSound) {
        // Only the six kinds accepted by isUserAlert pass: UrgentLowGlucose, UserSelectLowGlucose,
        // UserSelectHighGlucose, RateUpAlarm, RateDownAlarm and OutOfRange; any other kind throws
        // IllegalArgumentException naming it. A null kind throws NullPointerException here, which
        // is what build() hits when setAlertType was never called.
        if (!alertType.isUserAlert()) {
            throw new IllegalArgumentException("Error: Non-user alert was passed into UserAlertProperties constructor. The alert type was: " + alertType.name() + ".");
        }

        m_alertType = alertType;
        m_isDaytimeAlert = isDaytimeAlert;
        m_threshold = threshold;
        // Keeps only the minute count from getTotalMinutes, and must run before the next line,
        // which copies that count into the threshold for OutOfRange.
        m_repeatTime = repeatTime.getTotalMinutes();
        // Example: an OutOfRange builder with threshold 45 and a 15-minute repeat yields threshold
        // 15; the threshold argument has no effect for this kind.
        if (alertType == AlertKind.OutOfRange) { m_threshold = m_repeatTime; } // the no-data alert's threshold is its repeat time
        m_isEnabled = isEnabled;
        m_alertSound = alertSound;

        // The stamp comes from construction time, not from any Builder field.
        m_recordedTimeStamp = SystemTime.getCurrentSystemTime();
    }

    //------------------------------------------------------------------------------------------------------------------
    private static UserAlertProperties getDefaultFallRateAlert() {
        // The rate presets start disabled, with threshold 3 and REPEAT_NEVER. Each chain calls
        // setAlertType before setAlertSound, because setAlertSound reads the kind that is already
        // set.
        return new Builder().setAlertType(AlertKind.RateDownAlarm).setIsDaytimeAlert(true).setThreshold(3).
                setRepeatTime(REPEAT_NEVER).setIsEnabled(false).setAlertSound(AlertSound.FallRate).build();
    }

    //------------------------------------------------------------------------------------------------------------------
    private static UserAlertProperties getDefaultHighAlert() {
        // The high and low presets are enabled, with thresholds 200 and 80 and a zero repeat time.
        return new Builder().setAlertType(AlertKind.UserSelectHighGlucose).setIsDaytimeAlert(true).setThreshold(200).
                setRepeatTime(TimeSpan.Zero).setIsEnabled(true).setAlertSound(AlertSound.HighAlert).build();
    }

    //------------------------------------------------------------------------------------------------------------------
    private static UserAlertProperties getDefaultLowAlert() {
        return new Builder().setAlertType(AlertKind.UserSelectLowGlucose).setIsDaytimeAlert(true).setThreshold(80).
                setRepeatTime(TimeSpan.Zero).setIsEnabled(true).setAlertSound(AlertSound.LowAlert).build();
    }

    //------------------------------------------------------------------------------------------------------------------
    private static UserAlertProperties getDefaultNoDataAlert() {
        // The threshold of 30 passed here is overwritten by the 30-minute repeat in the
        // constructor, so changing only this threshold would not change the result.
        return new Builder().setAlertType(AlertKind.OutOfRange).setIsDaytimeAlert(true).setThreshold(30).
                setRepeatTime(TimeSpan.FromMinutes(30)).setIsEnabled(true).setAlertSound(AlertSound.SignalLossAlert).build();
    }

    //------------------------------------------------------------------------------------------------------------------
    private static UserAlertProperties getDefaultRiseRateAlert() {
        return new Builder().setAlertType(AlertKind.RateUpAlarm).setIsDaytimeAlert(true).setThreshold(3).
                setRepeatTime(REPEAT_NEVER).setIsEnabled(false).setAlertSound(AlertSound.RiseRate).build();
    }

    //------------------------------------------------------------------------------------------------------------------
    private static UserAlertProperties getDefaultUrgentLowAlert() {
        // Apart from no-data, this is the only preset with a nonzero repeat, 30 minutes. Its
        // sound, UrgentLow, is also what setAlertSound substitutes for VibrateOnly on this kind.
        return new Builder().setAlertType(AlertKind.UrgentLowGlucose).setIsDaytimeAlert(true).setThreshold(55).
                setRepeatTime(TimeSpan.FromMinutes(30)).setIsEnabled(true).setAlertSound(AlertSound.UrgentLow).build();
    }

    //------------------------------------------------------------------------------------------------------------------
    public static UserAlertProperties getDefaultUserAlert(AlertKind alertType) {
        // Returns a freshly built preset for each of the six user alert kinds, so every call gives
        // a new instance with a current timestamp. Other kinds throw IllegalArgumentException, and
        // a null kind throws NullPointerException at the first equals. The kinds handled here
        // match AlertKind.isUserAlert, so a user kind added there also needs a branch here.
        if (alertType.equals(AlertKind.UrgentLowGlucose)) {
            return getDefaultUrgentLowAlert();
        } else if (alertType.equals(AlertKind.UserSelectLowGlucose)) {
            return getDefaultLowAlert();
        } else if (alertType.equals(AlertKind.UserSelectHighGlucose)) {
            return getDefaultHighAlert();
        } else if (alertType.equals(AlertKind.RateUpAlarm)) {
            return getDefaultRiseRateAlert();
        } else if (alertType.equals(AlertKind.RateDownAlarm)) {
            return getDefaultFallRateAlert();
        } else if (alertType.equals(AlertKind.OutOfRange)) {
            return getDefaultNoDataAlert();
        } else {
            throw new IllegalArgumentException("Error: Non-user alert was passed into UserAlertProperties.getDefaultUserAlert(). The alert type was: " + alertType.name() + ".");
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    public AlertSound getAlertSound() {
        // Falls back to AlertSound.getDefaultAlertSound(), which is Beep, when no sound is stored,
        // so this getter never returns null.
        return m_alertSound != null ? m_alertSound : AlertSound.getDefaultAlertSound();
    }

    //------------------------------------------------------------------------------------------------------------------
    public AlertKind getAlertType() {
        return m_alertType;
    }

    //------------------------------------------------------------------------------------------------------------------
    public SystemTime getRecordedTimeStamp() {
        return m_recordedTimeStamp;
    }

    //------------------------------------------------------------------------------------------------------------------
    public TimeSpan getRepeatTime() {
        // Builds a new TimeSpan from the stored minute count on each call; a stored 0 gives a
        // zero-length span.
        return TimeSpan.FromMinutes(m_repeatTime);
    }

    //------------------------------------------------------------------------------------------------------------------
    public int getThreshold() {
        return m_threshold;
    }

    //------------------------------------------------------------------------------------------------------------------
    public boolean isDaytimeAlert() {
        return m_isDaytimeAlert;
    }

    //------------------------------------------------------------------------------------------------------------------
    public boolean isEnabled() {
        return m_isEnabled;
    }

    //------------------------------------------------------------------------------------------------------------------
    @Override
    public String toString() {
        // Prints repeat time as the raw minute count, and includes the record ID and timestamp,
        // which the Builder does not carry.
        return "UserAlertProperties{" +
                "m_recordID=" + m_recordID +
                ", m_alertType=" + m_alertType +
                ", m_isDaytimeAlert=" + m_isDaytimeAlert +
                ", m_threshold=" + m_threshold +
                ", m_repeatTime=" + m_repeatTime +
                ", m_isEnabled=" + m_isEnabled +
                ", m_alertSound=" + m_alertSound +
                ", m_recordedTimeStamp=" + m_recordedTimeStamp +  '}';
    }

    //======================================================================================================================
    // Builder
    //======================================================================================================================
    public static class Builder {
        // Instance variables
        private AlertKind m_alertType;
        /**
         * Unset fields keep Java defaults: false, 0 and null. A null kind makes build() throw, and
         * a zero repeat means no repeat.
         */
        private boolean   m_isDaytimeAlert;
        private int       m_threshold;
        /**
         * Held in minutes, the same unit as the outer field, so the copy constructor needs no
         * conversion.
         */
        private int       m_repeatTime;
        private boolean   m_isEnabled;
        private AlertSound m_alertSound;

        //------------------------------------------------------------------------------------------------------------------
        public Builder() {
        }

        //------------------------------------------------------------------------------------------------------------------
        public Builder(UserAlertProperties alert) {
            // Copies every setting except the record ID and recorded timestamp, so a copy built
            // from here gets a fresh stamp. The sound is copied as stored, possibly null, without
            // the getAlertSound fallback.
            m_alertType = alert.m_alertType;
            m_isDaytimeAlert = alert.m_isDaytimeAlert;
            m_threshold = alert.m_threshold;
            m_repeatTime = alert.m_repeatTime;
            m_isEnabled = alert.m_isEnabled;
            m_alertSound = alert.m_alertSound;
        }

        //------------------------------------------------------------------------------------------------------------------
        public UserAlertProperties build() {
            // Turns minutes back into a TimeSpan only for the constructor to turn them into
            // minutes again. All validation, including the user-alert check and the OutOfRange
            // threshold rule, happens in that constructor.
            return new UserAlertProperties(m_alertType, m_isDaytimeAlert, m_threshold, TimeSpan.FromMinutes(m_repeatTime), m_isEnabled, m_alertSound);
        }

        //------------------------------------------------------------------------------------------------------------------
        public Builder setAlertSound(AlertSound alertSound) {
            // setAlertType must be called first, because m_alertType is read here. The sound is
            // only read for UrgentLowGlucose, so a null sound passes for other kinds and later
            // reads back as the default. Example: UrgentLowGlucose with VibrateOnly stores
            // UrgentLow, while UserSelectLowGlucose with VibrateOnly stores VibrateOnly.
            if (m_alertType.equals(AlertKind.UrgentLowGlucose) && alertSound.equals(AlertSound.VibrateOnly)) {
                m_alertSound = AlertSound.UrgentLow; // Force vibrate only for Urgent Low to be Urgent Low
            } else {
                m_alertSound = alertSound;
            }
            return this;
        }

        //------------------------------------------------------------------------------------------------------------------
        public Builder setAlertType(AlertKind alertType) {
            // Changing the kind later does not re-run the vibrate check on a sound that is already
            // set, so call this before setAlertSound.
            m_alertType = alertType;
            return this;
        }

        //------------------------------------------------------------------------------------------------------------------
        public Builder setIsDaytimeAlert(boolean isDaytimeAlert) {
            m_isDaytimeAlert = isDaytimeAlert;
            return this;
        }

        //------------------------------------------------------------------------------------------------------------------
        public Builder setIsEnabled(boolean isEnabled) {
            m_isEnabled = isEnabled;
            return this;
        }

        //------------------------------------------------------------------------------------------------------------------
        public Builder setRepeatTime(TimeSpan timeSpan) {
            // Keeps only the getTotalMinutes value of the span.
            m_repeatTime = timeSpan.getTotalMinutes();
            return this;
        }

        //------------------------------------------------------------------------------------------------------------------
        public Builder setThreshold(int threshold) {
            // Has no effect for OutOfRange, whose threshold the constructor replaces with the
            // repeat minutes.
            m_threshold = threshold;
            return this;
        }
    }
}
