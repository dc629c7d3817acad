package com.fendaria.cgm.alerts;

import com.fendaria.cgm.systemhealth.SystemHealthCheckCallback;
import com.fendaria.cgm.systemhealth.SystemHealthResult;

final class SystemHealthCallback implements SystemHealthCheckCallback {

    private AlertManager alertManager;

    SystemHealthCallback(AlertManager alertManager) {
        this.alertManager = alertManager;
    }

    @Override
    public final void evAlertData(final SystemHealthResult systemHealthResult) {
        // Always passes false for suppression, so every health result updates the tracker and
        // dispatches.
        alertManager.processAndDispatchAlerts(systemHealthResult.getAlerts(), false);
    }

}
