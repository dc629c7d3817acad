/*
 * Passes each alert settings update from the CGM provider to AlertManager, handing over only the
 * event's user alert properties.
 */
package com.fendaria.cgm.alerts;

import com.fendaria.cgm.cgmp.CgmProvider.CgmAlertSettingsUpdateCallback;
import com.fendaria.cgm.cgmp.EvCgmAlertSettingsUpdate;

final class AlertSettingsCallbackAdapter implements CgmAlertSettingsUpdateCallback {

    /**
     * The manager that receives every forwarded update.
     */
    private AlertManager alertManager;

    AlertSettingsCallbackAdapter(AlertManager alertManager) {
        this.alertManager = alertManager;
    }

    @Override
    public final void evAlertSettingsData(final EvCgmAlertSettingsUpdate evCgmAlertSettingsUpdate) {
        alertManager.updateAlertProperties(evCgmAlertSettingsUpdate.getUserAlertProperties());
    }

}
