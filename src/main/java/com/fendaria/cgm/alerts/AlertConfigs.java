/*
 * Builds one AlertConfig per alert kind in an array indexed by the kind's ordinal, then overlays
 * the user's repeat times and sounds from AlertSettings. getConfig is a plain array read, so
 * AlertStateTracker receives the same mutable objects that applyUserProperties updates. Kinds
 * built by createDefaultConfig are not user visible, so updateAlerts does not start them alarming.
 * They still inactivate or snooze other kinds when reported.
 */
package com.fendaria.cgm.alerts;

import com.fendaria.cgm.time.TimeSpan;
import com.fendaria.cgm.model.AlertSettings;
import com.fendaria.cgm.model.UserAlertProperties;
import com.fendaria.cgm.model.enums.AlertKind;
import com.fendaria.cgm.model.enums.AlertSound;

final class AlertConfigs {
    /**
     * Every kind the tracker handles needs its slot filled in the constructor, because the tracker
     * dereferences getConfig's result directly.
     */
    private AlertConfig[] alertConfigs;
    /**
     * Sound for built-in configs that have no dedicated sound; user properties can replace it per
     * kind.
     */
    private static AlertSound defaultSound = AlertSound.ShortBeeps;

    AlertConfigs(AlertSettings userProperties)
    {
        // Sizing from the enum makes every ordinal a valid index; a kind added without a matching
        // line below keeps a null slot.
        this.alertConfigs = new AlertConfig[AlertKind.values().length];
        // Arguments in order: kind, priority, suspendable, suspension period, re-alert cap, kinds
        // that inactivate it, user visible, sound.
        this.alertConfigs[AlertKind.UrgentLowGlucose.ordinal()] = new AlertConfig(AlertKind.UrgentLowGlucose, AlertPriority.MediumHigh, true, new TimeSpan(0, 27, 30), AlertConfig.MaxRealerts, AlertInactivationSets.URGENT_LOW_GLUCOSE, true, AlertSound.UrgentLowAlarm);
        this.alertConfigs[AlertKind.UserSelectLowGlucose.ordinal()] = new AlertConfig(AlertKind.UserSelectLowGlucose, AlertPriority.Medium, true, TimeSpan.MaxValue, AlertConfig.MaxRealerts, AlertInactivationSets.USER_SELECT_LOW_GLUCOSE, true, AlertSound.LowAlert);
        this.alertConfigs[AlertKind.UserSelectHighGlucose.ordinal()] = new AlertConfig(AlertKind.UserSelectHighGlucose, AlertPriority.Medium, true, TimeSpan.MaxValue, AlertConfig.MaxRealerts, AlertInactivationSets.USER_SELECT_HIGH_GLUCOSE, true, AlertSound.HighAlert);
        this.alertConfigs[AlertKind.NormalGlucose.ordinal()] = createDefaultConfig(AlertKind.NormalGlucose);
        // Not suspendable, so snoozing it in AlertStateTracker makes it inactive rather than
        // snoozed.
        this.alertConfigs[AlertKind.CalibrationRequired.ordinal()] = new AlertConfig(AlertKind.CalibrationRequired, AlertPriority.Medium, false, TimeSpan.MaxValue, 2, AlertInactivationSets.CALIBRATION_REQUIRED, true, defaultSound);
        this.alertConfigs[AlertKind.FingerStickRequest.ordinal()] = new AlertConfig(AlertKind.FingerStickRequest, AlertPriority.Low, true, new TimeSpan(0, 15, 0), AlertConfig.MaxRealerts, AlertInactivationSets.FINGER_STICK_REQUEST, true, AlertSound.None);
        // AlertConfig turns this zero period into MaxSuspensionTime, so the stored period is that
        // maximum, not zero.
        this.alertConfigs[AlertKind.SensorFailed.ordinal()] = new AlertConfig(AlertKind.SensorFailed, AlertPriority.Medium, false, TimeSpan.Zero, 2, AlertInactivationSets.SENSOR_FAILED, true, defaultSound);
        this.alertConfigs[AlertKind.DualBloodDrop.ordinal()] = new AlertConfig(AlertKind.DualBloodDrop, AlertPriority.MediumHigh, true, new TimeSpan(0, 15, 0), AlertConfig.MaxRealerts, AlertInactivationSets.DUAL_BLOOD_DROP, true, defaultSound);
        this.alertConfigs[AlertKind.OneOfTwoDrops.ordinal()] = new AlertConfig(AlertKind.OneOfTwoDrops, AlertPriority.MediumHigh, true, new TimeSpan(0, 15, 0), AlertConfig.MaxRealerts, AlertInactivationSets.ONE_OF_TWO_DROPS, true, defaultSound);
        this.alertConfigs[AlertKind.SensorRemoved.ordinal()] = createDefaultConfig(AlertKind.SensorRemoved);
        this.alertConfigs[AlertKind.SensorShutoff.ordinal()] = new AlertConfig(AlertKind.SensorShutoff, AlertPriority.Medium, false, TimeSpan.MaxValue, 2, AlertInactivationSets.SENSOR_SHUTOFF, true, defaultSound);
        // Silent with a re-alert cap of 0, while the final expiration entry below allows 2 and
        // uses the default sound.
        this.alertConfigs[AlertKind.PreSensorExpirationFirst.ordinal()] = new AlertConfig(AlertKind.PreSensorExpirationFirst, AlertPriority.Low, true, TimeSpan.MaxValue, 0, AlertInactivationSets.PRE_SENSOR_EXPIRATION_FIRST, true, AlertSound.None);
        this.alertConfigs[AlertKind.PreSensorExpirationSecond.ordinal()] = new AlertConfig(AlertKind.PreSensorExpirationSecond, AlertPriority.Low, true, TimeSpan.MaxValue, 0, AlertInactivationSets.PRE_SENSOR_EXPIRATION_SECOND, true, AlertSound.None);
        this.alertConfigs[AlertKind.PreSensorExpirationFinal.ordinal()] = new AlertConfig(AlertKind.PreSensorExpirationFinal, AlertPriority.Low, true, TimeSpan.MaxValue, 2, AlertInactivationSets.PRE_SENSOR_EXPIRATION_FINAL, true, defaultSound);
        this.alertConfigs[AlertKind.SensorHighWedgeError.ordinal()] = new AlertConfig(AlertKind.SensorHighWedgeError, AlertPriority.High, false, TimeSpan.MaxValue, AlertConfig.MaxRealerts, AlertInactivationSets.SENSOR_HIGH_WEDGE_ERROR, true, defaultSound);
        this.alertConfigs[AlertKind.SensorLowWedgeError.ordinal()] = new AlertConfig(AlertKind.SensorLowWedgeError, AlertPriority.High, false, TimeSpan.MaxValue, AlertConfig.MaxRealerts, AlertInactivationSets.SENSOR_LOW_WEDGE_ERROR, true, defaultSound);
        this.alertConfigs[AlertKind.NormalWedge.ordinal()] = createDefaultConfig(AlertKind.NormalWedge);
        // The only entry built with TimeSpan.FromMinutes, and the only one with a re-alert cap of
        // 6.
        this.alertConfigs[AlertKind.OutOfRange.ordinal()] = new AlertConfig(AlertKind.OutOfRange, AlertPriority.Medium, true, TimeSpan.FromMinutes(20), 6, AlertInactivationSets.OUT_OF_RANGE, true, AlertSound.SignalLossAlert);
        // AlertConfig.isSuspendedBy lets a RateMediumUp report snooze this alarm; RateMediumDown
        // does the same for RateDownAlarm below.
        this.alertConfigs[AlertKind.RateUpAlarm.ordinal()] = new AlertConfig(AlertKind.RateUpAlarm, AlertPriority.Medium, true, TimeSpan.MaxValue, 2, AlertInactivationSets.RATE_UP_ALARM, true, AlertSound.RiseRate);
        this.alertConfigs[AlertKind.RateMediumUp.ordinal()] = createDefaultConfig(AlertKind.RateMediumUp);
        this.alertConfigs[AlertKind.RateFlat.ordinal()] = createDefaultConfig(AlertKind.RateFlat);
        this.alertConfigs[AlertKind.RateMediumDown.ordinal()] = createDefaultConfig(AlertKind.RateMediumDown);
        this.alertConfigs[AlertKind.RateDownAlarm.ordinal()] = new AlertConfig(AlertKind.RateDownAlarm, AlertPriority.Medium, true, TimeSpan.MaxValue, 2, AlertInactivationSets.RATE_DOWN_ALARM, true, AlertSound.FallRate);
        this.alertConfigs[AlertKind.AberrationDetected.ordinal()] = createDefaultConfig(AlertKind.AberrationDetected);
        this.alertConfigs[AlertKind.CalibrationValueEntered.ordinal()] = createDefaultConfig(AlertKind.CalibrationValueEntered);
        this.alertConfigs[AlertKind.TransmitterLowBattery.ordinal()] = new AlertConfig(AlertKind.TransmitterLowBattery, AlertPriority.Medium, true, new TimeSpan(24, 0, 0), 2, AlertInactivationSets.TRANSMITTER_LOW_BATTERY, true, defaultSound);
        this.alertConfigs[AlertKind.TransmitterFailed.ordinal()] = new AlertConfig(AlertKind.TransmitterFailed, AlertPriority.Medium, true, TimeSpan.MaxValue, 2, AlertInactivationSets.TRANSMITTER_FAILED, true, defaultSound);
        this.alertConfigs[AlertKind.NoCalibrationNeeded.ordinal()] = createDefaultConfig(AlertKind.NoCalibrationNeeded);
        this.alertConfigs[AlertKind.TransmitterEndOfLifeFirst.ordinal()] = new AlertConfig(AlertKind.TransmitterEndOfLifeFirst, AlertPriority.Medium, true, TimeSpan.MaxValue, 2, AlertInactivationSets.TRANSMITTER_END_OF_LIFE_FIRST, true, defaultSound);
        this.alertConfigs[AlertKind.TransmitterEndOfLifeSecond.ordinal()] = new AlertConfig(AlertKind.TransmitterEndOfLifeSecond, AlertPriority.Medium, true, TimeSpan.MaxValue, 2, AlertInactivationSets.TRANSMITTER_END_OF_LIFE_SECOND, true, defaultSound);
        this.alertConfigs[AlertKind.TransmitterEndOfLifeFinal.ordinal()] = new AlertConfig(AlertKind.TransmitterEndOfLifeFinal, AlertPriority.Medium, true, TimeSpan.MaxValue, 2, AlertInactivationSets.TRANSMITTER_END_OF_LIFE_FINAL, true, defaultSound);
        // Set explicitly but hidden from the user, so updateAlerts does not start it alarming, yet
        // its reports can still inactivate or snooze other kinds.
        this.alertConfigs[AlertKind.PacketReceived.ordinal()] = new AlertConfig(AlertKind.PacketReceived, AlertPriority.Medium, true, TimeSpan.MaxValue, AlertConfig.MaxRealerts, AlertInactivationSets.DEFAULT, false, AlertSound.None);
        this.alertConfigs[AlertKind.PairingFailed.ordinal()] = new AlertConfig(AlertKind.PairingFailed, AlertPriority.Medium, true, TimeSpan.MaxValue, 2, AlertInactivationSets.PAIRING_FAILED, true, defaultSound);
        this.alertConfigs[AlertKind.DiskSpaceBelowSevereLimit.ordinal()] = new AlertConfig(AlertKind.DiskSpaceBelowSevereLimit, AlertPriority.MediumHigh, true, TimeSpan.Zero, AlertConfig.MaxRealerts, AlertInactivationSets.DISK_SPACE_BELOW_SEVERE_LIMIT, true, defaultSound);
        this.alertConfigs[AlertKind.DiskSpaceBelowSecondLimit.ordinal()] = new AlertConfig(AlertKind.DiskSpaceBelowSecondLimit, AlertPriority.Medium, true, TimeSpan.Zero, AlertConfig.MaxRealerts, AlertInactivationSets.DISK_SPACE_BELOW_SECOND_LIMIT, true, AlertSound.None);
        this.alertConfigs[AlertKind.DiskSpaceBelowFirstLimit.ordinal()] = new AlertConfig(AlertKind.DiskSpaceBelowFirstLimit, AlertPriority.Medium, true, TimeSpan.Zero, AlertConfig.MaxRealerts, AlertInactivationSets.DISK_SPACE_BELOW_FIRST_LIMIT, true, AlertSound.None);
        this.alertConfigs[AlertKind.DiskSpaceAboveSevereLimit.ordinal()] = createDefaultConfig(AlertKind.DiskSpaceAboveSevereLimit);
        this.alertConfigs[AlertKind.DiskSpaceAboveSecondLimit.ordinal()] = createDefaultConfig(AlertKind.DiskSpaceAboveSecondLimit);
        this.alertConfigs[AlertKind.DiskSpaceAboveFirstLimit.ordinal()] = createDefaultConfig(AlertKind.DiskSpaceAboveFirstLimit);
        // High priority and not suspendable: a snooze deactivates it, and it outranks Medium and
        // MediumHigh alerts in getHighestPriorityRecord.
        this.alertConfigs[AlertKind.BluetoothRadioOff.ordinal()] = new AlertConfig(AlertKind.BluetoothRadioOff, AlertPriority.High, false, TimeSpan.Zero, AlertConfig.MaxRealerts, AlertInactivationSets.BLUETOOTH_RADIO_OFF, true, defaultSound);
        this.alertConfigs[AlertKind.BluetoothRadioOn.ordinal()] = createDefaultConfig(AlertKind.BluetoothRadioOn);
        this.alertConfigs[AlertKind.CoarseLocationPermissionOff.ordinal()] = new AlertConfig(AlertKind.CoarseLocationPermissionOff, AlertPriority.High, true, TimeSpan.Zero, AlertConfig.MaxRealerts, AlertInactivationSets.COARSE_LOCATION_PERMISSION_OFF, true, defaultSound);
        this.alertConfigs[AlertKind.CoarseLocationPermissionOn.ordinal()] = createDefaultConfig(AlertKind.CoarseLocationPermissionOn);
        this.alertConfigs[AlertKind.TransmitterCompatibility.ordinal()] = new AlertConfig(AlertKind.TransmitterCompatibility, AlertPriority.Medium, false, TimeSpan.Zero, AlertConfig.MaxRealerts, AlertInactivationSets.TRANSMITTER_COMPATIBILITY, true, defaultSound);
        this.alertConfigs[AlertKind.SQLError.ordinal()] = new AlertConfig(AlertKind.SQLError, AlertPriority.High, false, TimeSpan.Zero, 2, AlertInactivationSets.DEFAULT, true, defaultSound);
        // Priority None is the lowest rank, so any alarming alert with a higher priority is picked
        // before it.
        this.alertConfigs[AlertKind.AlertSettingsError.ordinal()] = new AlertConfig(AlertKind.AlertSettingsError, AlertPriority.None, false, TimeSpan.Zero, AlertConfig.MaxRealerts, AlertInactivationSets.DEFAULT, true, defaultSound);

        // Runs only after the table is filled, because applyUserProperties indexes into it. Each
        // entry overrides just the period and sound of its kind, and a later entry for the same
        // kind wins.
        for (UserAlertProperties properties : userProperties.getAllUserAlertProperties()) {
            this.applyUserProperties(properties);
        }

    }

    /**
     * Priority None, suspendable, a zero period that becomes MaxSuspensionTime, the MaxRealerts
     * cap, the DEFAULT inactivation set, hidden from the user and silent.
     */
    private static AlertConfig createDefaultConfig(AlertKind kind) {
        return new AlertConfig(kind, AlertPriority.None, true, TimeSpan.Zero, AlertConfig.MaxRealerts, AlertInactivationSets.DEFAULT, false, AlertSound.None);
    }

    /**
     * Returns the shared instance, so later applyUserProperties changes are visible to every
     * holder.
     */
    final AlertConfig getConfig(AlertKind kind)
    {
        return alertConfigs[kind.ordinal()];
    }

    /**
     * The repeat time goes through setSuspensionPeriod, so zero means MaxSuspensionTime. The sound
     * is stored as given, null included.
     */
    final void applyUserProperties(UserAlertProperties properties)
    {
        this.alertConfigs[properties.getAlertType().ordinal()].setSuspensionPeriod(properties.getRepeatTime());
        this.alertConfigs[properties.getAlertType().ordinal()].setSound(properties.getAlertSound());
    }
}
