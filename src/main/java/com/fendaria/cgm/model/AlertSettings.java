/*
 * Keeps one properties object for each user alert kind in an EnumMap, keyed by the kind that the
 * properties object reports. The factory fills in defaults for every kind whose isUserAlert is
 * true. An update replaces the entry for its kind. The named getters and the silence check read
 * from the same map.
 */
package com.fendaria.cgm.model;

import com.fendaria.cgm.model.enums.AlertKind;
import com.fendaria.cgm.model.enums.AlertSound;

import java.util.EnumMap;

/**
 * The user's settings of the six user alerts, one UserAlertProperties per kind.
 */
public class AlertSettings
{
    /**
     * EnumMap iterates in the enum's declaration order, so getAllUserAlertProperties lists kinds
     * in that order, whatever order they were set in.
     */
    private final EnumMap<AlertKind, UserAlertProperties> m_properties = new EnumMap<>(AlertKind.class);

    private AlertSettings()
    {
    }

    public static AlertSettings getDefaultAlertSettings()
    {
        AlertSettings alertSettings = new AlertSettings();
        for (AlertKind alertKind : AlertKind.values())
        {
            // Kinds that are not user alerts get no entry here, so looking one up returns null and
            // isAlertSilent reports false for it.
            if (alertKind.isUserAlert())
            { alertSettings.updateAlertProperties(UserAlertProperties.getDefaultUserAlert(alertKind)); }
        }
        return alertSettings;
    }

    /**
     * Replaces the properties of the kind that the given properties are for.
     */
    public void updateAlertProperties(UserAlertProperties alertProperties)
    {
        // If the properties report a null alert type, this throws NullPointerException, because
        // EnumMap rejects null keys.
        m_properties.put(alertProperties.getAlertType(), alertProperties);
    }

    public Iterable<UserAlertProperties> getAllUserAlertProperties()
    {
        // This is a live view of the map, so later updates show through it.
        return m_properties.values();
    }

    public UserAlertProperties getAlertProperties(AlertKind alertKind)
    {
        return m_properties.get(alertKind);
    }

    public UserAlertProperties getUrgentLow() { return getAlertProperties(AlertKind.UrgentLowGlucose); }

    public UserAlertProperties getUserLow() { return getAlertProperties(AlertKind.UserSelectLowGlucose); }

    public UserAlertProperties getUserHigh() { return getAlertProperties(AlertKind.UserSelectHighGlucose); }

    public UserAlertProperties getRiseRate() { return getAlertProperties(AlertKind.RateUpAlarm); }

    public UserAlertProperties getFallRate() { return getAlertProperties(AlertKind.RateDownAlarm); }

    public UserAlertProperties getNoData() { return getAlertProperties(AlertKind.OutOfRange); }

    /**
     * @return True when the kind is a user alert whose sound is set to None.
     */
    public boolean isAlertSilent(AlertKind alertKind)
    {
        UserAlertProperties properties = getAlertProperties(alertKind);
        return properties != null && properties.getAlertSound() == AlertSound.None;
    }
}
