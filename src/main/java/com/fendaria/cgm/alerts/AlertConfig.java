/*
 * Holds the fixed behaviour of one alert kind: its priority, sound, whether and for how long it
 * can be snoozed, its re-alert cap, which other kinds inactivate it and whether the user sees it.
 * After construction only the sound and the suspension period can change. The constructor and
 * setSuspensionPeriod both turn a zero period into MaxSuspensionTime.
 */
package com.fendaria.cgm.alerts;

import com.fendaria.cgm.time.TimeSpan;
import com.fendaria.cgm.model.enums.AlertKind;
import com.fendaria.cgm.model.enums.AlertSound;

public final class AlertConfig {
    private AlertKind m_alertKind;
    /**
     * AlertConfigs passes this as the re-alert cap for many kinds; the int is copied into each
     * config, so changing it later leaves existing configs unchanged.
     */
    public static int MaxRealerts = 1000;
    /**
     * Stands in for any zero suspension period, so a zero never reaches the snooze-end arithmetic
     * in AlertStateTracker.
     */
    private static TimeSpan MaxSuspensionTime = new TimeSpan(2400, 0, 0);
    private TimeSpan m_suspensionPeriod;
    private boolean m_isSuspendable;
    private int m_maxRealerts;
    private AlertKind[] m_inactivatingAlerts;
    private boolean m_isUserVisible;
    private AlertPriority m_priority;
    private AlertSound m_sound;

    public AlertConfig(AlertKind alertKind, AlertPriority priority, boolean isSuspendable, TimeSpan suspensionPeriod, int maxRealerts,
                       AlertKind[] inactivatingAlerts, boolean isUserVisible, AlertSound sound) {
        m_alertKind = alertKind;
        m_priority = priority;
        // A zero period stands for the maximum suspension time.
        m_suspensionPeriod = suspensionPeriod.equals(TimeSpan.Zero) ? MaxSuspensionTime : suspensionPeriod;
        m_isSuspendable = isSuspendable;
        m_maxRealerts = maxRealerts;
        m_inactivatingAlerts = inactivatingAlerts;
        m_isUserVisible = isUserVisible;
        // A null sound becomes AlertSound.None here, but setSound stores its argument unchanged.
        m_sound = sound != null ? sound : AlertSound.None;
    }

    public final AlertKind getAlertKind() {
        return m_alertKind;
    }

    public final int getMaxRealerts() {
        return m_maxRealerts;
    }

    public final AlertPriority getPriority() {
        return m_priority;
    }

    public final AlertSound getSound() {
        return m_sound;
    }

    public final TimeSpan getSuspensionPeriod() {
        return m_suspensionPeriod;
    }

    /**
     * Linear identity scan of the array given at construction; it returns true on the first match
     * and false for an empty array. The array must not be null, since its length is read.
     */
    public final boolean isInactivatedBy(AlertKind inactivateAlertType) {
        boolean result = false;

        for (int ii = 0; ii < m_inactivatingAlerts.length; ii++) {
            if (inactivateAlertType == m_inactivatingAlerts[ii]) {
                result = true;
                break;
            }
        }

        return result;
    }

    public final boolean isSuspendable() {
        return m_isSuspendable;
    }

    /**
     * Only two fixed pairs count: RateDownAlarm is snoozed by RateMediumDown and RateUpAlarm by
     * RateMediumUp. Every other kind returns false, and isSuspendable is not consulted.
     */
    public final boolean isSuspendedBy(AlertKind suspendAlertType) {
        boolean result = false;

        if (m_alertKind == AlertKind.RateDownAlarm) {
            result = (suspendAlertType == AlertKind.RateMediumDown);
        } else if (m_alertKind == AlertKind.RateUpAlarm) {
            result = (suspendAlertType == AlertKind.RateMediumUp);
        }

        return result;
    }

    public final boolean isUserVisible() {
        return m_isUserVisible;
    }

    public final void setSound(AlertSound sound) {
        m_sound = sound;
    }

    /**
     * AlertConfigs calls this with a user repeat time, so a zero repeat time becomes
     * MaxSuspensionTime. A null argument throws, because equals is called on it.
     */
    public final void setSuspensionPeriod(TimeSpan suspensionPeriod) {
        m_suspensionPeriod = suspensionPeriod.equals(TimeSpan.Zero) ? MaxSuspensionTime : suspensionPeriod;
    }
}
