/*
 * Mirrors the internal alert kind enum for presentation code and converts in both directions
 * purely by ordinal position. It also offers predicates that group kinds into user alerts, glucose
 * alerts, sensor-expiration alerts and transmitter end-of-life alerts. Because toInternal and
 * fromInternal index values() by ordinal, the constants here must keep the same order and count as
 * AlertKind. Inserting, removing or reordering one on either side silently maps to a different
 * kind or throws ArrayIndexOutOfBoundsException.
 */
package com.fendaria.cgm.presentation.model.enums;

import com.fendaria.cgm.model.enums.AlertKind;

public enum DexAlertKind
{
    None, 
    
    UrgentLowGlucose, 
    UserSelectLowGlucose, 
    UserSelectHighGlucose,
    NormalGlucose,
    CalibrationRequired,
    FingerStickRequest,
    SensorFailed,
    DualBloodDrop,
    OneOfTwoDrops,
    SensorRemoved,
    SensorShutoff,
    PreSensorExpirationFirst,
    PreSensorExpirationSecond,
    PreSensorExpirationFinal,
    SensorHighWedgeError,
    SensorLowWedgeError,
    NormalWedge, 
    OutOfRange,
    RateUpAlarm,
    RateMediumUp,
    RateFlat,
    RateMediumDown,
    RateDownAlarm,
    AberrationDetected,
    CalibrationValueEntered,
    TransmitterLowBattery,
    TransmitterFailed,
    NoCalibrationNeeded,
    TransmitterEndOfLifeFirst,
    TransmitterEndOfLifeSecond,
    TransmitterEndOfLifeFinal,
    PacketReceived,
    PairingFailed,
    DiskSpaceBelowFirstLimit,
    DiskSpaceBelowSecondLimit,
    DiskSpaceBelowSevereLimit,
    DiskSpaceAboveFirstLimit,
    DiskSpaceAboveSecondLimit,
    DiskSpaceAboveSevereLimit,
    BluetoothRadioOn,
    BluetoothRadioOff,
    CoarseLocationPermissionOn,
    CoarseLocationPermissionOff,
    TransmitterCompatibility,
    SQLError,
    AlertSettingsError;
    
    /**
     * True for exactly six kinds: urgent low, user low, user high, rise rate, fall rate and
     * OutOfRange. These are the same six that DexAlertSettings.getDefaultAlertSettings resets.
     */
    public boolean isUserAlert()
    {
        boolean isUrgentLow = (this == UrgentLowGlucose);
        boolean isLow = (this == UserSelectLowGlucose);
        boolean isHigh = (this == UserSelectHighGlucose);
        boolean isRiseRate = (this == RateUpAlarm);
        boolean isFallRate = (this == RateDownAlarm);
        boolean isOutOfRange = (this == OutOfRange);
        return (isUrgentLow || isLow || isHigh || isRiseRate || isFallRate || isOutOfRange);
    }
    
    /**
     * The same set as isUserAlert minus OutOfRange, so five kinds.
     */
    public boolean isGlucoseAlert()
    {
        boolean isUrgentLow = (this == UrgentLowGlucose);
        boolean isLow = (this == UserSelectLowGlucose);
        boolean isHigh = (this == UserSelectHighGlucose);
        boolean isRiseRate = (this == RateUpAlarm);
        boolean isFallRate = (this == RateDownAlarm);
        return (isUrgentLow || isLow || isHigh || isRiseRate || isFallRate);
    }
    
    /**
     * SensorShutoff counts here alongside the three pre-expiration stages.
     */
    public boolean isSensorExpirationAlert()
    {
        return (this == SensorShutoff ||
                this == PreSensorExpirationFirst || 
                this == PreSensorExpirationSecond || 
                this == PreSensorExpirationFinal);
    }
    
    public boolean isTransmitterEolAlert()
    {
        return (
                this == TransmitterEndOfLifeFirst || 
                this == TransmitterEndOfLifeSecond || 
                this == TransmitterEndOfLifeFinal);
    }
    
    /**
     * Looks up by position: UrgentLowGlucose, at ordinal 1, returns AlertKind.values()[1].
     */
    public AlertKind toInternal()
    {
        return AlertKind.values()[this.ordinal()];
    }
    
    /**
     * Inverse of toInternal, also by ordinal. A null argument throws NullPointerException, and an
     * AlertKind whose ordinal is past this enum's last constant throws
     * ArrayIndexOutOfBoundsException.
     */
    public static DexAlertKind fromInternal(AlertKind alertType)
    {
        return DexAlertKind.values()[alertType.ordinal()];
    }
}
