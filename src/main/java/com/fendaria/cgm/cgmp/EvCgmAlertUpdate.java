package com.fendaria.cgm.cgmp;

import com.fendaria.cgm.model.AlertInstanceInformation;

import java.util.ArrayList;

/**
 * A directly constructed instance has null alerts. The factory methods always set a non-null list
 * or the given iterable.
 */
public class EvCgmAlertUpdate {
    private Iterable<AlertInstanceInformation> m_alerts;

    // Explicit flag instead of checking the alerts list for null or empty.
    private boolean m_inactivateAll= false;

    /**
     * Creates an update carrying the given alerts.
     */
    public static EvCgmAlertUpdate createAlertList(Iterable<AlertInstanceInformation> alerts) {
        EvCgmAlertUpdate result = new EvCgmAlertUpdate();
        // Stored as given, not copied, so later changes to it show through getAlerts.
        result.m_alerts = alerts;
        result.m_inactivateAll = false;
        return result;
    }

    /**
     * Creates an update that inactivates all current alerts.
     */
    public static EvCgmAlertUpdate createInactivateAllAlerts() {
        EvCgmAlertUpdate result = new EvCgmAlertUpdate();
        // Empty list, not null, so getAlerts can be iterated without a null check.
        result.m_alerts = new ArrayList<AlertInstanceInformation>();
        result.m_inactivateAll = true;
        return result;
    }

    public Iterable<AlertInstanceInformation> getAlerts() {
        return m_alerts;
    }

    public boolean isInactivateAll() {
        return m_inactivateAll;
    }
}
