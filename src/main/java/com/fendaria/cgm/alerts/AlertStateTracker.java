/*
 * Keeps a persisted state record for every alert kind, and three lists that track which kinds are
 * alarming, snoozed or inactive. The constructor lays stored records over inactive defaults.
 * updateAlerts then moves kinds between the lists as reports arrive, while snoozeAlarmingAlert,
 * deactivateAlert and recordDisplay apply user actions and display bookkeeping. Each change to the
 * record array is written back through CgmRepository. changedKinds collects kinds snoozed or
 * deactivated since updateAlerts last cleared it.
 */
package com.fendaria.cgm.alerts;

import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.time.AppClock;
import com.fendaria.cgm.model.AlertInstanceInformation;
import com.fendaria.cgm.model.AlertStateRecord;
import com.fendaria.cgm.model.enums.AlertKind;
import com.fendaria.cgm.model.enums.AlertState;
import com.fendaria.cgm.settings.CgmRepository;

import java.util.ArrayList;
import java.util.Iterator;

final class AlertStateTracker {
    private AlertConfigs alertConfigs;
    /**
     * May hold a kind more than once if it changes several times before the next clear.
     */
    private ArrayList<AlertKind> changedKinds;
    private CgmRepository alertStateStore;
    /**
     * One record per AlertKind at its ordinal; this class replaces entries rather than editing
     * them.
     */
    private AlertStateRecord[] records;
    /**
     * The order of alarmingKinds decides ties in getHighestPriorityRecord.
     */
    private ArrayList<AlertKind> alarmingKinds;
    private ArrayList<AlertKind> inactiveKinds;
    private ArrayList<AlertKind> snoozedKinds;

    AlertStateTracker(AlertConfigs alertConfigs, CgmRepository alertStateStore) {
        this.changedKinds = new ArrayList<>();
        this.alarmingKinds = new ArrayList<>();
        this.inactiveKinds = new ArrayList<>();
        this.snoozedKinds = new ArrayList<>();
        this.records = new AlertStateRecord[AlertKind.values().length];
        this.alertConfigs = alertConfigs;
        this.alertStateStore = alertStateStore;
        // The lists and array must exist before this call, since loadRecords fills them.
        loadRecords();
    }

    /**
     * Picks the factory by kind: glucose alerts keep the reading and trend arrow,
     * sensor-expiration and transmitter end-of-life alerts keep the timestamp, and all other kinds
     * get a general record.
     */
    private static AlertStateRecord buildStateRecord(AlertInstanceInformation information, AlertState alertState,
                                                     SystemTime triggerTime, SystemTime acknowledgementTime, SystemTime lastDisplayTime,
                                                     int alertTriggeredCount, int displayedCount) {
        AlertKind alertType = information.getAlertKind();
        return alertType.isGlucoseAlert() ? AlertStateRecord.createGlucoseAlertStateRecord(alertType, alertState, triggerTime, acknowledgementTime,
                lastDisplayTime, alertTriggeredCount, information.getEgv(), information.getTrendArrow(), displayedCount)
                : (!alertType.isSensorExpirationAlert() && !alertType.isTransmitterEolAlert() ? AlertStateRecord.createGeneralAlertStateRecord(alertType,
                alertState, triggerTime, acknowledgementTime, lastDisplayTime, alertTriggeredCount, displayedCount)
                : AlertStateRecord.createExpirationAlertStateRecord(alertType, alertState, triggerTime, acknowledgementTime,
                lastDisplayTime, alertTriggeredCount, information.getTimestamp(), displayedCount));
    }

    /**
     * Equality scan; gives the same result as ArrayList.contains for enum values.
     */
    private static boolean containsKind(ArrayList<AlertKind> alertKinds, AlertKind kind) {
        boolean found = false;
        Iterator<AlertKind> iterator = alertKinds.iterator();

        while (iterator.hasNext()) {
            AlertKind alertKind = iterator.next();
            if (alertKind == kind) {
                found = true;
                break;
            }
        }

        return found;
    }

    /**
     * Removes the kind from both active lists before adding it to the right one, so neither active
     * list holds it twice.
     */
    private void snoozeAlert(AlertKind kind) {
        AlertConfig config = this.alertConfigs.getConfig(kind);
        this.alarmingKinds.remove(kind);
        this.snoozedKinds.remove(kind);
        this.changedKinds.add(kind);
        AlertInstanceInformation info = new AlertInstanceInformation(kind);
        AlertStateRecord currentRecord = this.records[kind.ordinal()];
        AlertStateRecord newRecord;
        // A suspendable alert becomes snoozed with its acknowledgement time set to now;
        // updateAlerts adds the suspension period to that time to find the snooze end. Trigger and
        // last-display times are kept and both counts reset to zero. A non-suspendable alert goes
        // inactive instead.
        if (config.isSuspendable()) {
            SystemTime snoozedTime = new SystemTime(AppClock.currentTimeSeconds());
            newRecord = buildStateRecord(info, AlertState.AlertStateActiveSnoozed, currentRecord.getTriggerTime(), snoozedTime, currentRecord.getLastDisplayTime(), 0, 0);
            this.records[kind.ordinal()] = newRecord;
            this.snoozedKinds.add(kind);
        } else {
            newRecord = buildStateRecord(info, AlertState.AlertStateInactive, SystemTime.Unknown, SystemTime.Unknown, SystemTime.Min, 0, 0);
            this.records[kind.ordinal()] = newRecord;
            this.inactiveKinds.add(kind);
        }

        this.saveRecords();
    }

    private void loadRecords() {
        // Every kind first gets an inactive default, so kinds absent from the store still have a
        // record.
        for (int ii = 0; ii < AlertKind.values().length; ++ii) {
            AlertKind kind = AlertKind.values()[ii];
            AlertInstanceInformation info = new AlertInstanceInformation(kind);
            this.records[ii] = buildStateRecord(info, AlertState.AlertStateInactive, SystemTime.Unknown, SystemTime.Unknown, SystemTime.Min, 0, 0);
        }

        // Stored records replace the inactive defaults.
        for (AlertStateRecord record : this.alertStateStore.getAlertStateRecords()) {
            // A later stored record for the same kind overwrites an earlier one.
            this.records[record.getAlertType().ordinal()] = record;
        }

        // Any state other than alarming or snoozed counts as inactive, so each kind lands in
        // exactly one list.
        for (AlertStateRecord alertStateRecord: this.records) {
            if (alertStateRecord.getAlertState() == AlertState.AlertStateActiveAlarming) {
                this.alarmingKinds.add(alertStateRecord.getAlertType());
            } else if (alertStateRecord.getAlertState() == AlertState.AlertStateActiveSnoozed) {
                this.snoozedKinds.add(alertStateRecord.getAlertType());
            } else {
                this.inactiveKinds.add(alertStateRecord.getAlertType());
            }
        }
    }

    private void saveRecords() {
        // Writes the whole array, not just the changed entries.
        this.alertStateStore.updateAlertStateRecords(this.records);
    }

    /**
     * Returns each changed kind's current record, so a kind listed twice appears twice with its
     * latest record.
     */
    public final ArrayList<AlertStateRecord> getChangedRecords() {
        ArrayList<AlertStateRecord> list = new ArrayList<>();
        Iterator<AlertKind> iterator = this.changedKinds.iterator();

        while (iterator.hasNext()) {
            AlertKind kind = iterator.next();
            list.add(this.records[kind.ordinal()]);
        }

        return list;
    }

    /**
     * Only the argument's alert type is used. The stored record is cloned with one more display
     * and the current time. Example: a count of 0 becomes 1, so an alarming record starts
     * appearing in getDisplayedAlarmingRecords. The kind is not added to changedKinds.
     */
    final void recordDisplay(AlertStateRecord record) {
        AlertStateRecord currentRecord = this.records[record.getAlertType().ordinal()];
        int newDisplayCount = currentRecord.getDisplayedCount() + 1;
        SystemTime lastDisplayTime = SystemTime.getCurrentSystemTime();
        AlertStateRecord newRecord = currentRecord.cloneWithNewDisplayedCountAndDisplayTime(newDisplayCount, lastDisplayTime);
        this.records[record.getAlertType().ordinal()] = newRecord;
        this.saveRecords();
    }

    /**
     * Alarming records that have been shown at least once, that is with a displayed count above
     * zero.
     */
    final Iterable<AlertStateRecord> getDisplayedAlarmingRecords() {
        ArrayList<AlertStateRecord> list = new ArrayList<>();
        Iterator<AlertKind> it = this.alarmingKinds.iterator();
        while(it.hasNext()) {
            AlertStateRecord r = records[it.next().ordinal()];
            if (r.getDisplayedCount() > 0)
                list.add(r);
        }

        return list;
    }

    /**
     * Returns null when nothing is alarming. Otherwise it scans alarmingKinds in insertion order
     * and takes a new candidate only on a strictly higher priority ordinal, so ties keep the
     * earliest. Example: OutOfRange (Medium), then UrgentLowGlucose (MediumHigh), then
     * SensorFailed (Medium) yields UrgentLowGlucose.
     */
    public final AlertStateRecord getHighestPriorityRecord() {
        AlertStateRecord highestPriorityRecord;
        if (this.alarmingKinds.size() == 0) {
            highestPriorityRecord = null;
        } else {
            highestPriorityRecord = this.records[this.alarmingKinds.get(0).ordinal()];
            AlertPriority priority = this.alertConfigs.getConfig(highestPriorityRecord.getAlertType()).getPriority();
            Iterator<AlertKind> iterator = this.alarmingKinds.iterator();

            while(iterator.hasNext()) {
                AlertKind kind = iterator.next();
                AlertPriority currentPriority = this.alertConfigs.getConfig(kind).getPriority();
                if ((currentPriority.ordinal() > priority.ordinal()) ) {
                    priority = currentPriority;
                    highestPriorityRecord = this.records[kind.ordinal()];
                }
            }
        }

        return highestPriorityRecord;
    }

    /**
     * Each active kind triggers its own save through deactivateAlert; inactive kinds are left
     * untouched.
     */
    public final void deactivateAll() {
        for (AlertKind kind : AlertKind.values()) {
            this.deactivateAlert(kind);
        }

    }

    /**
     * Does nothing for kinds that are neither alarming nor snoozed. Otherwise it resets the record
     * to the inactive default, moves the kind to inactiveKinds, marks it changed and saves.
     */
    public final void deactivateAlert(AlertKind kind) {
        boolean removeFromAlarming = false;
        if (containsKind(this.alarmingKinds, kind)) {
            this.alarmingKinds.remove(kind);
            removeFromAlarming = true;
        }

        boolean removeFromSnoozed = false;
        if (containsKind(this.snoozedKinds, kind)) {
            this.snoozedKinds.remove(kind);
            removeFromSnoozed = true;
        }

        if (removeFromAlarming || removeFromSnoozed) {
            AlertInstanceInformation info = new AlertInstanceInformation(kind);
            AlertStateRecord newRecord = buildStateRecord(info, AlertState.AlertStateInactive, SystemTime.Unknown, SystemTime.Unknown, SystemTime.Min, 0, 0);
            this.records[kind.ordinal()] = newRecord;
            this.inactiveKinds.add(kind);
            this.changedKinds.add(kind);
            this.saveRecords();
        }

    }

    /**
     * A call for an already snoozed kind does nothing, so its snooze end is not pushed back.
     */
    public final void snoozeAlarmingAlert(AlertKind kind) {
        if (containsKind(this.alarmingKinds, kind)) {
            this.snoozeAlert(kind);
        }

    }

    /**
     * Reports are handled in order, and kinds absent from alerts keep their state. One save runs
     * at the end, on top of any saves made inside deactivateAlert and snoozeAlert.
     */
    public final void updateAlerts(Iterable<AlertInstanceInformation> alerts) {
        this.changedKinds.clear();
        Iterator<AlertInstanceInformation> iterator = alerts.iterator();

        while(iterator.hasNext()) {
            AlertInstanceInformation info = iterator.next();
            AlertKind alertType = info.getAlertKind();
            // Hidden kinds skip the state change but still take part in the cross-kind effects
            // below.
            if (this.alertConfigs.getConfig(alertType).isUserVisible()) {
                if (containsKind(this.alarmingKinds, alertType)) {
                    AlertStateRecord currentRecord = this.records[alertType.ordinal()];
                    // An already alarming alert takes the new report data and one more trigger,
                    // keeping its times and displayed count.
                    AlertStateRecord newRecord = buildStateRecord(info, AlertState.AlertStateActiveAlarming, currentRecord.getTriggerTime(), currentRecord.getAcknowledgementTime(), currentRecord.getLastDisplayTime(), currentRecord.getAlertTriggeredCount() + 1, currentRecord.getDisplayedCount());
                    this.records[alertType.ordinal()] = newRecord;
                } else {
                    SystemTime snoozeEndTime;
                    // An inactive alert starts alarming with trigger time now, no acknowledgement,
                    // a triggered count of 1 and no displays; here the variable holds the trigger
                    // time.
                    if (containsKind(this.inactiveKinds, alertType)) {
                        this.inactiveKinds.remove(alertType);
                        snoozeEndTime = new SystemTime(AppClock.currentTimeSeconds());
                        AlertStateRecord newRecord = buildStateRecord(info, AlertState.AlertStateActiveAlarming, snoozeEndTime, SystemTime.Unknown, SystemTime.Min, 1, 0);
                        this.records[alertType.ordinal()] = newRecord;
                        this.alarmingKinds.add(alertType);
                    } else if (containsKind(this.snoozedKinds, alertType)) {
                        AlertStateRecord currentRecord = this.records[alertType.ordinal()];
                        AlertConfig config = this.alertConfigs.getConfig(alertType);
                        // The snooze ends at the acknowledgement time plus the suspension period
                        // in seconds, and the alert re-alarms only once the clock is strictly past
                        // it. Example: acknowledged at 1000 with a 900-second period gives 1900,
                        // so a report at 1900 leaves it snoozed and one at 1901 restarts it.
                        snoozeEndTime = currentRecord.getAcknowledgementTime().addSeconds(config.getSuspensionPeriod().getSeconds());
                        if (AppClock.currentTimeSeconds() > snoozeEndTime.getTimeInSeconds()) {
                            this.snoozedKinds.remove(alertType);
                            snoozeEndTime = new SystemTime(AppClock.currentTimeSeconds());
                            AlertStateRecord newRecord = buildStateRecord(info, AlertState.AlertStateActiveAlarming, snoozeEndTime, SystemTime.Unknown, SystemTime.Min, 1, 0);
                            this.records[alertType.ordinal()] = newRecord;
                            this.alarmingKinds.add(alertType);
                        }
                    }
                }
            }

            // The incoming alert may inactivate or snooze other active alerts.
            AlertKind fromKind = info.getAlertKind();
            // Both checks run independently for each other alarming or snoozed kind, whether or
            // not the reporting kind is user visible.
            for (AlertKind toKind : AlertKind.values()) {
                if (toKind != fromKind && (containsKind(this.alarmingKinds, toKind) || containsKind(this.snoozedKinds, toKind))) {
                    if (this.alertConfigs.getConfig(toKind).isInactivatedBy(fromKind)) {
                        this.deactivateAlert(toKind);
                    }

                    if (this.alertConfigs.getConfig(toKind).isSuspendedBy(fromKind)) {
                        this.snoozeAlert(toKind);
                    }
                }
            }
        }

        this.saveRecords();
    }
}
