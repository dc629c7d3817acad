/*
 * Event object given to alert-settings callbacks, carrying one UserAlertProperties set that is
 * fixed at construction.
 */
package com.fendaria.cgm.cgmp;

import com.fendaria.cgm.model.UserAlertProperties;

public class EvCgmAlertSettingsUpdate {
    private final UserAlertProperties m_alertProperties;

    public EvCgmAlertSettingsUpdate(UserAlertProperties alertProperties) {
        m_alertProperties = alertProperties;
    }

    public UserAlertProperties getUserAlertProperties() {
        return m_alertProperties;
    }
}
