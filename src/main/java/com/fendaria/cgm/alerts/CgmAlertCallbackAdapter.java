/*
 * Passes each alert update from the CGM provider to AlertManager, which processes and dispatches
 * the alerts. It forwards the event's alert list and its inactivate-all flag unchanged.
 */
package com.fendaria.cgm.alerts;

import com.fendaria.cgm.cgmp.CgmProvider.CgmAlertUpdateCallback;
import com.fendaria.cgm.cgmp.EvCgmAlertUpdate;

final class CgmAlertCallbackAdapter implements CgmAlertUpdateCallback {

    private AlertManager alertManager;

    CgmAlertCallbackAdapter(AlertManager alertManager) {
        this.alertManager = alertManager;
    }

    @Override
    public final void evAlertData(final EvCgmAlertUpdate evCgmAlertUpdate) {
        alertManager.processAndDispatchAlerts(evCgmAlertUpdate.getAlerts(), evCgmAlertUpdate.isInactivateAll());
    }

}
