package com.fendaria.cgm.alerts;

import com.fendaria.cgm.model.enums.AlertKind;

/**
 * Alert display and acknowledgement. Listeners get EvAlert events through AlertCallback.
 */
public interface AlertSystem {
    /**
     * Acknowledge an alert.
     * @param alertType Enumeration value of alert to acknowledge.
     */
    void acknowledgeAlert(AlertKind alertType);

    /**
     * Inactivate all alerts.
     */
    void inactivateAllAlerts();

    /**
     * Get the list of alerts currently on display
     */
    Iterable<EvAlert> getAlertsCurrentlyOnDisplay();

    public interface AlertCallback {
        void evAlert(EvAlert evAlertData);
    }

    /**
     * The callback given here is the one to pass to unregisterAlertCallback to stop receiving
     * evAlert events.
     */
    void registerAlertCallback(AlertCallback callback);
    void unregisterAlertCallback(AlertCallback callback);

    void teardown();
}
