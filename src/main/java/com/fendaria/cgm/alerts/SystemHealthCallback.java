/*
 * Forwards each system-health alert update to AlertManager, with suppression always off.
 */
package com.fendaria.cgm.alerts;

import com.fendaria.cgm.systemhealth.EvSystemHealthAlertUpdate;
import com.fendaria.cgm.systemhealth.SystemHealthChecker.SystemHealthAlertUpdateCallback;

final class SystemHealthCallback implements SystemHealthAlertUpdateCallback {

    private AlertManager alertManager;

    SystemHealthCallback(AlertManager alertManager) {
        this.alertManager = alertManager;
    }

    @Override
    public final void evAlertData(final EvSystemHealthAlertUpdate systemHealthResult) {
        // Runs under AlertManager's lock, since processAndDispatchAlerts is synchronized.
        alertManager.processAndDispatchAlerts(systemHealthResult.getAlerts(), false);
    }

}
