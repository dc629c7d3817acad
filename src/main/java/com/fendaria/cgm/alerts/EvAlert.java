/*
 * Bundles one alert's stored state record with whether it is active and which sound it plays, and
 * gives value equality over all three fields. The alert kind is not stored on its own but is read
 * through the state record. AlertSystem hands these objects to its callbacks and returns them as
 * the alerts on display.
 */
package com.fendaria.cgm.alerts;

import com.fendaria.cgm.model.AlertStateRecord;
import com.fendaria.cgm.model.enums.AlertKind;
import com.fendaria.cgm.model.enums.AlertSound;

public class EvAlert {
    private AlertStateRecord m_alertInfo;
    private boolean m_isActive;
    private AlertSound m_alertSound;

    public EvAlert(AlertStateRecord record, boolean isActive, AlertSound alertSound) {
        m_alertInfo = record;
        m_isActive = isActive;
        m_alertSound = alertSound;
    }

    public AlertKind getAlertKind() {
        return m_alertInfo.getAlertType();
    }

    public AlertStateRecord getAlertStateRecord() {
        return m_alertInfo;
    }

    public boolean isActive() {
        return m_isActive;
    }

    public AlertSound getAlertSound() {
        return m_alertSound;
    }

    @Override
    public String toString() {
        return "EvAlert{" +
                "m_alertInfo=" + m_alertInfo.toString() +
                ", m_isActive=" + m_isActive +
                ", m_alertSound=" + m_alertSound +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class comparison means an instance of a subclass never equals an EvAlert.
        if (o == null || getClass() != o.getClass()) return false;

        EvAlert evAlert = (EvAlert) o;

        if (m_isActive != evAlert.m_isActive) return false;
        if (m_alertInfo != null ? !m_alertInfo.equals(evAlert.m_alertInfo) : evAlert.m_alertInfo != null)
            return false;

        return m_alertSound == evAlert.m_alertSound;
    }

    @Override
    public int hashCode() {
        // Combines the three fields with multiplier 31 and counts null as 0, e.g. record hash 2,
        // active, null sound gives (2*31+1)*31+0 = 1953.
        int result = m_alertInfo != null ? m_alertInfo.hashCode() : 0;
        result = 31 * result + (m_isActive ? 1 : 0);
        result = 31 * result + (m_alertSound != null ? m_alertSound.hashCode() : 0);
        return result;
    }
}
