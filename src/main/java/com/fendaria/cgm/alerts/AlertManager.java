/*
 * Turns CGM and system-health alert reports into events for registered AlertCallback listeners.
 * The constructor registers three adapter callbacks with the CgmProvider and SystemHealthChecker.
 * Incoming alert lists go through processAndDispatchAlerts into an AlertStateTracker that keeps
 * state per alert, using AlertConfigs built from the provider's settings. After each change,
 * dispatchAlerts reports changed records silently and re-shows the top-priority record with its
 * sound when its realert limit and delay allow. The listener list, tracker and configs are used
 * under the manager's lock; teardown undoes the constructor's registrations.
 */
package com.fendaria.cgm.alerts;

import com.fendaria.cgm.cgmp.CgmProvider;
import com.fendaria.cgm.cgmp.CgmProvider.CgmAlertSettingsUpdateCallback;
import com.fendaria.cgm.cgmp.CgmProvider.CgmAlertUpdateCallback;
import com.fendaria.cgm.systemhealth.SystemHealthChecker;
import com.fendaria.cgm.systemhealth.SystemHealthChecker.SystemHealthAlertUpdateCallback;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.time.TimeSpan;
import com.fendaria.cgm.model.AlertInstanceInformation;
import com.fendaria.cgm.model.AlertStateRecord;
import com.fendaria.cgm.model.UserAlertProperties;
import com.fendaria.cgm.model.enums.AlertKind;
import com.fendaria.cgm.model.enums.AlertSound;
import com.fendaria.cgm.settings.CgmRepository;

import java.util.ArrayList;

public final class AlertManager implements AlertSystem {

    /**
     * Minimum gap between two displays of the same record, compared in seconds in dispatchAlerts.
     */
    private static TimeSpan TimeDelayForRealert = new TimeSpan(0, 4, 50);
    private final CgmAlertSettingsUpdateCallback m_alertSettingsUpdateCallback = new AlertSettingsCallbackAdapter(this);
    private final SystemHealthAlertUpdateCallback m_systemHealthCheckCallback = new SystemHealthCallback(this);
    private ArrayList<AlertCallback> m_listeners = new ArrayList<>();
    private final CgmProvider m_cgmp;
    private final CgmAlertUpdateCallback m_callback;
    private final SystemHealthChecker m_systemHealthChecker;
    private AlertConfigs m_alertCollection;
    private AlertStateTracker m_alertStateMachine;

    /**
     * Private; instances come from create, which returns only the AlertSystem interface.
     */
    private AlertManager(CgmProvider calibrationManager, CgmRepository cgmRepository, SystemHealthChecker systemHealthChecker) {
        m_callback = new CgmAlertCallbackAdapter(this);
        m_cgmp = calibrationManager;
        m_cgmp.registerCgmAlertUpdateCallback(m_callback);
        m_cgmp.registerAlertSettingsUpdateCallback(m_alertSettingsUpdateCallback);

        m_systemHealthChecker = systemHealthChecker;
        m_systemHealthChecker.registerAlertUpdateCallback(m_systemHealthCheckCallback);

        m_alertCollection = new AlertConfigs(m_cgmp.getAlertSettings());
        m_alertStateMachine = new AlertStateTracker(m_alertCollection, cgmRepository);
    }

    public static AlertSystem create(CgmProvider calibrationManager, CgmRepository cgmRepository, SystemHealthChecker systemHealthChecker) {
        return new AlertManager(calibrationManager, cgmRepository, systemHealthChecker);
    }

    // Shared code for dispatching alerts and snoozing alerts. Needs to be called in a synchronized context.
    private void dispatchAlerts() {
        // Let clients know about any alerts starting or ending.
        for (AlertStateRecord record : m_alertStateMachine.getChangedRecords()) {
            for (AlertCallback listener: m_listeners) {
                // Changed records go out with the display flag false and no sound, so listeners
                // learn of starts and ends without an alarm.
                listener.evAlert(new EvAlert(record, false, AlertSound.None));
            }
        }

        AlertStateRecord highestPriority = m_alertStateMachine.getHighestPriorityRecord();
        if (highestPriority != null) {
            AlertSound sound = m_alertCollection.getConfig(highestPriority.getAlertType()).getSound();
            // The sound and the realert limit both come from the config for the record's alert
            // kind.
            int maxAllowed = m_alertCollection.getConfig(highestPriority.getAlertType()).getMaxRealerts();

            // It's time to display the alarm. The alarm will not be displayed in a loop if the maxAllowed number of iterations have already been displayed.
            final double secondsToDisplay = TimeDelayForRealert.getSeconds();
            // Both tests must pass: with maxAllowed 2, a record already shown twice still shows,
            // but one shown three times does not, and the time since its last display must reach
            // the delay.
            if (highestPriority.getDisplayedCount() <= maxAllowed && SystemTime.getCurrentSystemTime().subtract(highestPriority.getLastDisplayTime()).getSeconds() >= secondsToDisplay) {
                for (AlertCallback listener: m_listeners) {
                    listener.evAlert(new EvAlert(highestPriority, true, sound));
                }
                // Updates the count and display time that the next pass checks.
                m_alertStateMachine.recordDisplay(highestPriority);
            }
        }
    }

    /**
     * With suppression on, alertList is ignored and every alert is deactivated, and listeners
     * still hear of those endings.
     */
    final synchronized void processAndDispatchAlerts(Iterable<AlertInstanceInformation> alertList, boolean alertSuppressionIsActive) {
        if (alertSuppressionIsActive) {
            inactivateAllAlerts();
        } else {
            m_alertStateMachine.updateAlerts(alertList);
            dispatchAlerts();
        }
    }

    /**
     * Applies the new properties, clears that alert kind's state, then dispatches so listeners see
     * the change.
     */
    final synchronized void updateAlertProperties(UserAlertProperties changedProperties) {
        m_alertCollection.applyUserProperties(changedProperties);
        m_alertStateMachine.deactivateAlert(changedProperties.getAlertType());
        dispatchAlerts();
    }

    @Override
    public final synchronized void acknowledgeAlert(AlertKind type) {
        m_alertStateMachine.snoozeAlarmingAlert(type);
        dispatchAlerts();
    }

    /* Package-private accessor */
    final AlertConfigs getAlertCollection() {
        return m_alertCollection;
    }

    @Override
    public final synchronized Iterable<EvAlert> getAlertsCurrentlyOnDisplay() {
        ArrayList<EvAlert> eventList = new ArrayList<>();
        for (AlertStateRecord r : m_alertStateMachine.getDisplayedAlarmingRecords()) {
            eventList.add(new EvAlert(r, true, AlertSound.None));
        }
        return eventList;
    }

    @Override
    public final synchronized void inactivateAllAlerts() {
        m_alertStateMachine.deactivateAll();
        dispatchAlerts();
    }

    @Override
    public final synchronized void registerAlertCallback(AlertCallback callback) {
        m_listeners.add(callback);
    }

    @Override
    public final void teardown() {
        m_cgmp.unregisterCgmAlertUpdateCallback(m_callback);
        m_cgmp.unregisterAlertSettingsUpdateCallback(m_alertSettingsUpdateCallback);
        m_systemHealthChecker.unregisterAlertUpdateCallback(m_systemHealthCheckCallback);
    }

    @Override
    public final synchronized void unregisterAlertCallback(AlertCallback callback) {
        m_listeners.remove(callback);
    }

}
