/*
 * Lists the alert and status kinds the app tells apart, and groups them through predicates for
 * callers that treat sets of kinds alike. Each predicate compares this with fixed constants using
 * ==, so reordering the constants leaves the predicates unchanged. Adding a kind means updating
 * every predicate that should include it. The six kinds in isUserAlert are the ones
 * UserAlertProperties accepts and has defaults for.
 */
package com.fendaria.cgm.model.enums;

//--------------------------------------------------------------------------------------------------------------
// AlertKind 
//--------------------------------------------------------------------------------------------------------------
public enum AlertKind {
    None,

    // Glucose alerts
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
     * Covers the three glucose-level kinds and the two rate alarms; unlike isUserAlert, it
     * excludes OutOfRange.
     */
    public final boolean isGlucoseAlert() {
        boolean isUserHighAlert = this == UserSelectHighGlucose;
        boolean isUserLowAlert = this == UserSelectLowGlucose;
        boolean isUrgentLowAlert = this == UrgentLowGlucose;
        boolean isRateUpAlert = this == RateUpAlarm;
        boolean isRateDownAlert = this == RateDownAlarm;

        return isUserHighAlert || isUserLowAlert || isUrgentLowAlert || isRateUpAlert || isRateDownAlert;
    }

    /**
     * True for the six user alerts plus nine others: both wedge errors, DualBloodDrop,
     * SensorFailed, SensorShutoff, CalibrationRequired, TransmitterFailed,
     * DiskSpaceBelowSevereLimit and SQLError. Of the disk-space levels, only the severe one
     * counts.
     */
    public final boolean isMuteOverrideEnabled() {
        boolean isUserAlert = isUserAlert();
        boolean isLowWedge = this == SensorLowWedgeError;
        boolean isHighWedge = this == SensorHighWedgeError;
        boolean isDoubleBlood = this == DualBloodDrop;
        boolean isSensorFailed = this == SensorFailed;
        boolean isSensorShutoff = this == SensorShutoff;
        boolean isCalReq = this == CalibrationRequired;
        boolean isTransmitterFailed = this == TransmitterFailed;
        boolean isDiskSpaceBelowSevereLimit = this == DiskSpaceBelowSevereLimit;
        boolean isSQLerror = this == SQLError;

        return isUserAlert ||
                isLowWedge ||
                isHighWedge ||
                isDoubleBlood ||
                isSensorFailed ||
                isSensorShutoff ||
                isCalReq ||
                isTransmitterFailed ||
                isDiskSpaceBelowSevereLimit ||
                isSQLerror;
    }

    /**
     * Includes SensorShutoff alongside the three pre-expiration stages, so SensorShutoff also
     * satisfies isMuteOverrideEnabled.
     */
    public final boolean isSensorExpirationAlert() {
        boolean isSensorExpirationAlert = false;

        if (this == AlertKind.SensorShutoff || this == AlertKind.PreSensorExpirationFirst || this == AlertKind.PreSensorExpirationSecond || this == AlertKind.PreSensorExpirationFinal) {
            isSensorExpirationAlert = true;
        }

        return isSensorExpirationAlert;
    }

    /**
     * Covers the three end-of-life stages only; TransmitterFailed and TransmitterLowBattery are
     * not included.
     */
    public final boolean isTransmitterEolAlert() {
        boolean isTransmitterEolAlert = false;

        if (this == AlertKind.TransmitterEndOfLifeFirst || this == AlertKind.TransmitterEndOfLifeSecond || this == AlertKind.TransmitterEndOfLifeFinal) {
            isTransmitterEolAlert = true;
        }

        return isTransmitterEolAlert;
    }

    /**
     * The same five kinds as isGlucoseAlert plus OutOfRange; the UserAlertProperties constructor
     * and getDefaultUserAlert both depend on exactly this set.
     */
    public final boolean isUserAlert() {
        boolean isUserHighAlert = this == UserSelectHighGlucose;
        boolean isUserLowAlert = this == UserSelectLowGlucose;
        boolean isUrgentLowAlert = this == UrgentLowGlucose;
        boolean isRateUpAlert = this == RateUpAlarm;
        boolean isRateDownAlert = this == RateDownAlarm;
        boolean isNoDataAlert = this == OutOfRange;

        return isUserHighAlert || isUserLowAlert || isUrgentLowAlert || isRateUpAlert || isRateDownAlert || isNoDataAlert;
    }
}
