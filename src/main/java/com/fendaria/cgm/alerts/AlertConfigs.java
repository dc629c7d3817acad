package com.fendaria.cgm.alerts;

import com.fendaria.cgm.time.TimeSpan;
import com.fendaria.cgm.model.AlertSettings;
import com.fendaria.cgm.model.UserAlertProperties;
import com.fendaria.cgm.model.enums.AlertKind;
import com.fendaria.cgm.model.enums.AlertSound;

/**
 * Fixed per-kind alert settings, built once and then adjusted by the user's repeat time and sound.
 * The table is indexed by AlertKind ordinal.
 */
final class AlertConfigs {
    private AlertConfig[] alertConfigs;
    /**
     * The sound shared by every config below that is not given its own sound.
     */
    private static AlertSound defaultSound = AlertSound.ShortBeeps;

    AlertConfigs(AlertSettings userProperties)
    {
        // One slot per AlertKind, indexed by ordinal. A kind that is never assigned below stays
        // null, and getConfig returns null for it.
        this.alertConfigs = new AlertConfig[AlertKind.values().length];
        AlertKind kind = AlertKind.UrgentLowGlucose;
        // The arguments are, in order: kind, priority, suspendable, suspension period, max
        // realerts, inactivating kinds, user-visible and sound.
        AlertConfig config = new AlertConfig(kind, AlertPriority.MediumHigh, true, new TimeSpan(0, 27, 30), AlertConfig.MaxRealerts, AlertInactivationSets.URGENT_LOW_GLUCOSE, true, AlertSound.UrgentLowAlarm);
        this.alertConfigs[AlertKind.UrgentLowGlucose.ordinal()] = config;
        kind = AlertKind.UserSelectLowGlucose;
        config = new AlertConfig(kind, AlertPriority.Medium, true, TimeSpan.MaxValue, AlertConfig.MaxRealerts, AlertInactivationSets.USER_SELECT_LOW_GLUCOSE, true, AlertSound.LowAlert);
        this.alertConfigs[AlertKind.UserSelectLowGlucose.ordinal()] = config;
        kind = AlertKind.UserSelectHighGlucose;
        config = new AlertConfig(kind, AlertPriority.Medium, true, TimeSpan.MaxValue, AlertConfig.MaxRealerts, AlertInactivationSets.USER_SELECT_HIGH_GLUCOSE, true, AlertSound.HighAlert);
        this.alertConfigs[AlertKind.UserSelectHighGlucose.ordinal()] = config;
        // Event-only kinds get priority None and are hidden. updateAlerts never makes them
        // alarming, but they still run the inactivation and snooze checks against other kinds.
        config = createDefaultConfig(AlertKind.NormalGlucose);
        this.alertConfigs[AlertKind.NormalGlucose.ordinal()] = config;
        kind = AlertKind.CalibrationRequired;
        // This kind is not suspendable, so snoozing it through the tracker deactivates it instead
        // of snoozing it.
        config = new AlertConfig(kind, AlertPriority.Medium, false, TimeSpan.MaxValue, 2, AlertInactivationSets.CALIBRATION_REQUIRED, true, defaultSound);
        this.alertConfigs[AlertKind.CalibrationRequired.ordinal()] = config;
        kind = AlertKind.FingerStickRequest;
        // A sound of None gives a silent alert.
        config = new AlertConfig(kind, AlertPriority.Low, true, new TimeSpan(0, 15, 0), AlertConfig.MaxRealerts, AlertInactivationSets.FINGER_STICK_REQUEST, true, AlertSound.None);
        this.alertConfigs[AlertKind.FingerStickRequest.ordinal()] = config;
        kind = AlertKind.SensorFailed;
        config = new AlertConfig(kind, AlertPriority.Medium, false, TimeSpan.Zero, 2, AlertInactivationSets.SENSOR_FAILED, true, defaultSound);
        this.alertConfigs[AlertKind.SensorFailed.ordinal()] = config;
        kind = AlertKind.DualBloodDrop;
        config = new AlertConfig(kind, AlertPriority.MediumHigh, true, new TimeSpan(0, 15, 0), AlertConfig.MaxRealerts, AlertInactivationSets.DUAL_BLOOD_DROP, true, defaultSound);
        this.alertConfigs[AlertKind.DualBloodDrop.ordinal()] = config;
        kind = AlertKind.OneOfTwoDrops;
        config = new AlertConfig(kind, AlertPriority.MediumHigh, true, new TimeSpan(0, 15, 0), AlertConfig.MaxRealerts, AlertInactivationSets.ONE_OF_TWO_DROPS, true, defaultSound);
        this.alertConfigs[AlertKind.OneOfTwoDrops.ordinal()] = config;
        config = createDefaultConfig(AlertKind.SensorRemoved);
        this.alertConfigs[AlertKind.SensorRemoved.ordinal()] = config;
        kind = AlertKind.SensorShutoff;
        config = new AlertConfig(kind, AlertPriority.Medium, false, TimeSpan.MaxValue, 2, AlertInactivationSets.SENSOR_SHUTOFF, true, defaultSound);
        this.alertConfigs[AlertKind.SensorShutoff.ordinal()] = config;
        kind = AlertKind.PreSensorExpirationFirst;
        config = new AlertConfig(kind, AlertPriority.Low, true, TimeSpan.MaxValue, 0, AlertInactivationSets.PRE_SENSOR_EXPIRATION_FIRST, true, AlertSound.None);
        this.alertConfigs[AlertKind.PreSensorExpirationFirst.ordinal()] = config;
        kind = AlertKind.PreSensorExpirationSecond;
        config = new AlertConfig(kind, AlertPriority.Low, true, TimeSpan.MaxValue, 0, AlertInactivationSets.PRE_SENSOR_EXPIRATION_SECOND, true, AlertSound.None);
        this.alertConfigs[AlertKind.PreSensorExpirationSecond.ordinal()] = config;
        kind = AlertKind.PreSensorExpirationFinal;
        config = new AlertConfig(kind, AlertPriority.Low, true, TimeSpan.MaxValue, 2, AlertInactivationSets.PRE_SENSOR_EXPIRATION_FINAL, true, defaultSound);
        this.alertConfigs[AlertKind.PreSensorExpirationFinal.ordinal()] = config;
        kind = AlertKind.SensorHighWedgeError;
        config = new AlertConfig(kind, AlertPriority.High, false, TimeSpan.MaxValue, AlertConfig.MaxRealerts, AlertInactivationSets.SENSOR_HIGH_WEDGE_ERROR, true, defaultSound);
        this.alertConfigs[AlertKind.SensorHighWedgeError.ordinal()] = config;
        kind = AlertKind.SensorLowWedgeError;
        config = new AlertConfig(kind, AlertPriority.High, false, TimeSpan.MaxValue, AlertConfig.MaxRealerts, AlertInactivationSets.SENSOR_LOW_WEDGE_ERROR, true, defaultSound);
        this.alertConfigs[AlertKind.SensorLowWedgeError.ordinal()] = config;
        config = createDefaultConfig(AlertKind.NormalWedge);
        this.alertConfigs[AlertKind.NormalWedge.ordinal()] = config;
        kind = AlertKind.OutOfRange;
        // Out of range uses a 20-minute suspension period and up to 6 realerts.
        config = new AlertConfig(kind, AlertPriority.Medium, true, TimeSpan.FromMinutes(20), 6, AlertInactivationSets.OUT_OF_RANGE, true, AlertSound.SignalLossAlert);
        this.alertConfigs[AlertKind.OutOfRange.ordinal()] = config;
        kind = AlertKind.RateUpAlarm;
        // The rate alarms are the only configs that isSuspendedBy can return true for: each is
        // snoozed by its medium-rate kind.
        config = new AlertConfig(kind, AlertPriority.Medium, true, TimeSpan.MaxValue, 2, AlertInactivationSets.RATE_UP_ALARM, true, AlertSound.RiseRate);
        this.alertConfigs[AlertKind.RateUpAlarm.ordinal()] = config;
        config = createDefaultConfig(AlertKind.RateMediumUp);
        this.alertConfigs[AlertKind.RateMediumUp.ordinal()] = config;
        config = createDefaultConfig(AlertKind.RateFlat);
        this.alertConfigs[AlertKind.RateFlat.ordinal()] = config;
        config = createDefaultConfig(AlertKind.RateMediumDown);
        this.alertConfigs[AlertKind.RateMediumDown.ordinal()] = config;
        kind = AlertKind.RateDownAlarm;
        config = new AlertConfig(kind, AlertPriority.Medium, true, TimeSpan.MaxValue, 2, AlertInactivationSets.RATE_DOWN_ALARM, true, AlertSound.FallRate);
        this.alertConfigs[AlertKind.RateDownAlarm.ordinal()] = config;
        config = createDefaultConfig(AlertKind.AberrationDetected);
        this.alertConfigs[AlertKind.AberrationDetected.ordinal()] = config;
        config = createDefaultConfig(AlertKind.CalibrationValueEntered);
        this.alertConfigs[AlertKind.CalibrationValueEntered.ordinal()] = config;
        kind = AlertKind.TransmitterLowBattery;
        config = new AlertConfig(kind, AlertPriority.Medium, true, new TimeSpan(24, 0, 0), 2, AlertInactivationSets.TRANSMITTER_LOW_BATTERY, true, defaultSound);
        this.alertConfigs[AlertKind.TransmitterLowBattery.ordinal()] = config;
        kind = AlertKind.TransmitterFailed;
        config = new AlertConfig(kind, AlertPriority.Medium, true, TimeSpan.MaxValue, 2, AlertInactivationSets.TRANSMITTER_FAILED, true, defaultSound);
        this.alertConfigs[AlertKind.TransmitterFailed.ordinal()] = config;
        config = createDefaultConfig(AlertKind.NoCalibrationNeeded);
        this.alertConfigs[AlertKind.NoCalibrationNeeded.ordinal()] = config;
        kind = AlertKind.TransmitterEndOfLifeFirst;
        config = new AlertConfig(kind, AlertPriority.Medium, true, TimeSpan.MaxValue, 2, AlertInactivationSets.TRANSMITTER_END_OF_LIFE_FIRST, true, defaultSound);
        this.alertConfigs[AlertKind.TransmitterEndOfLifeFirst.ordinal()] = config;
        kind = AlertKind.TransmitterEndOfLifeSecond;
        config = new AlertConfig(kind, AlertPriority.Medium, true, TimeSpan.MaxValue, 2, AlertInactivationSets.TRANSMITTER_END_OF_LIFE_SECOND, true, defaultSound);
        this.alertConfigs[AlertKind.TransmitterEndOfLifeSecond.ordinal()] = config;
        kind = AlertKind.TransmitterEndOfLifeFinal;
        config = new AlertConfig(kind, AlertPriority.Medium, true, TimeSpan.MaxValue, 2, AlertInactivationSets.TRANSMITTER_END_OF_LIFE_FINAL, true, defaultSound);
        this.alertConfigs[AlertKind.TransmitterEndOfLifeFinal.ordinal()] = config;
        kind = AlertKind.PacketReceived;
        // PacketReceived is hidden, so it never alarms itself. It can still clear active alerts
        // whose inactivation set lists it.
        config = new AlertConfig(kind, AlertPriority.Medium, true, TimeSpan.MaxValue, AlertConfig.MaxRealerts, AlertInactivationSets.DEFAULT, false, AlertSound.None);
        this.alertConfigs[AlertKind.PacketReceived.ordinal()] = config;
        kind = AlertKind.PairingFailed;
        config = new AlertConfig(kind, AlertPriority.Medium, true, TimeSpan.MaxValue, 2, AlertInactivationSets.PAIRING_FAILED, true, defaultSound);
        this.alertConfigs[AlertKind.PairingFailed.ordinal()] = config;
        kind = AlertKind.DiskSpaceBelowSevereLimit;
        // A TimeSpan.Zero period is replaced with the maximum suspension time inside AlertConfig.
        config = new AlertConfig(kind, AlertPriority.MediumHigh, true, TimeSpan.Zero, AlertConfig.MaxRealerts, AlertInactivationSets.DISK_SPACE_BELOW_SEVERE_LIMIT, true, defaultSound);
        this.alertConfigs[AlertKind.DiskSpaceBelowSevereLimit.ordinal()] = config;
        kind = AlertKind.DiskSpaceBelowSecondLimit;
        config = new AlertConfig(kind, AlertPriority.Medium, true, TimeSpan.Zero, AlertConfig.MaxRealerts, AlertInactivationSets.DISK_SPACE_BELOW_SECOND_LIMIT, true, AlertSound.None);
        this.alertConfigs[AlertKind.DiskSpaceBelowSecondLimit.ordinal()] = config;
        kind = AlertKind.DiskSpaceBelowFirstLimit;
        config = new AlertConfig(kind, AlertPriority.Medium, true, TimeSpan.Zero, AlertConfig.MaxRealerts, AlertInactivationSets.DISK_SPACE_BELOW_FIRST_LIMIT, true, AlertSound.None);
        this.alertConfigs[AlertKind.DiskSpaceBelowFirstLimit.ordinal()] = config;
        config = createDefaultConfig(AlertKind.DiskSpaceAboveSevereLimit);
        this.alertConfigs[AlertKind.DiskSpaceAboveSevereLimit.ordinal()] = config;
        config = createDefaultConfig(AlertKind.DiskSpaceAboveSecondLimit);
        this.alertConfigs[AlertKind.DiskSpaceAboveSecondLimit.ordinal()] = config;
        config = createDefaultConfig(AlertKind.DiskSpaceAboveFirstLimit);
        this.alertConfigs[AlertKind.DiskSpaceAboveFirstLimit.ordinal()] = config;
        kind = AlertKind.BluetoothRadioOff;
        // This kind is High priority and not suspendable, so snoozing it clears it rather than
        // deferring it.
        config = new AlertConfig(kind, AlertPriority.High, false, TimeSpan.Zero, AlertConfig.MaxRealerts, AlertInactivationSets.BLUETOOTH_RADIO_OFF, true, defaultSound);
        this.alertConfigs[AlertKind.BluetoothRadioOff.ordinal()] = config;
        config = createDefaultConfig(AlertKind.BluetoothRadioOn);
        this.alertConfigs[AlertKind.BluetoothRadioOn.ordinal()] = config;
        kind = AlertKind.CoarseLocationPermissionOff;
        config = new AlertConfig(kind, AlertPriority.High, true, TimeSpan.Zero, AlertConfig.MaxRealerts, AlertInactivationSets.COARSE_LOCATION_PERMISSION_OFF, true, defaultSound);
        this.alertConfigs[AlertKind.CoarseLocationPermissionOff.ordinal()] = config;
        config = createDefaultConfig(AlertKind.CoarseLocationPermissionOn);
        this.alertConfigs[AlertKind.CoarseLocationPermissionOn.ordinal()] = config;
        kind = AlertKind.TransmitterCompatibility;
        config = new AlertConfig(kind, AlertPriority.Medium, false, TimeSpan.Zero, AlertConfig.MaxRealerts, AlertInactivationSets.TRANSMITTER_COMPATIBILITY, true, defaultSound);
        this.alertConfigs[AlertKind.TransmitterCompatibility.ordinal()] = config;
        kind = AlertKind.SQLError;
        config = new AlertConfig(kind, AlertPriority.High, false, TimeSpan.Zero, 2, AlertInactivationSets.DEFAULT, true, defaultSound);
        this.alertConfigs[AlertKind.SQLError.ordinal()] = config;
        kind = AlertKind.AlertSettingsError;
        // Priority None ranks lowest. This kind is picked as the highest-priority record only when
        // no alarming kind ranks above it and it comes first among equals.
        config = new AlertConfig(kind, AlertPriority.None, false, TimeSpan.Zero, AlertConfig.MaxRealerts, AlertInactivationSets.DEFAULT, true, defaultSound);
        this.alertConfigs[AlertKind.AlertSettingsError.ordinal()] = config;

        // User settings are applied after every default is in place. applyUserProperties writes
        // into the existing config objects, so each property must name a kind with a filled slot.
        for (UserAlertProperties properties : userProperties.getAllUserAlertProperties()) {
            this.applyUserProperties(properties);
        }

    }

    /**
     * Defaults for event-only kinds: no priority, suspendable, hidden and silent. Their zero
     * period becomes the maximum suspension time.
     */
    private static AlertConfig createDefaultConfig(AlertKind kind) {
        return new AlertConfig(kind, AlertPriority.None, true, TimeSpan.Zero, AlertConfig.MaxRealerts, AlertInactivationSets.DEFAULT, false, AlertSound.None);
    }

    /**
     * Returns the stored object itself, so later changes made by applyUserProperties are seen by
     * every caller holding it.
     */
    final AlertConfig getConfig(AlertKind kind)
    {
        return alertConfigs[kind.ordinal()];
    }

    /**
     * A repeat time of zero becomes the maximum suspension time. The sound is stored as given,
     * with no null-to-None mapping as the constructor does.
     */
    final void applyUserProperties(UserAlertProperties properties)
    {
        this.alertConfigs[properties.getAlertType().ordinal()].setSuspensionPeriod(properties.getRepeatTime());
        this.alertConfigs[properties.getAlertType().ordinal()].setSound(properties.getAlertSound());
    }
}
