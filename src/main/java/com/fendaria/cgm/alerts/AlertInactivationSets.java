/*
 * Lists, for each alert, the alert kinds whose arrival clears it. Staged alerts (sensor expiry,
 * transmitter end of life, disk space) are cleared by their later stages or by the end state.
 * Glucose, rate and wedge alerts are cleared by a normal or an opposite reading. Off-state alerts
 * are cleared by their matching on-state kind.
 */
package com.fendaria.cgm.alerts;

import com.fendaria.cgm.model.enums.AlertKind;

/**
 * For each alert, the kinds whose arrival clears it (see AlertConfig.isInactivatedBy).
 */
final class AlertInactivationSets {
    /**
     * Empty: no arriving kind clears an alert on this list.
     */
    static final AlertKind[] DEFAULT = {};

    /**
     * A low is cleared by a normal or a high glucose reading.
     */
    static final AlertKind[] URGENT_LOW_GLUCOSE = { AlertKind.NormalGlucose, AlertKind.UserSelectHighGlucose };
    static final AlertKind[] USER_SELECT_LOW_GLUCOSE = { AlertKind.NormalGlucose, AlertKind.UserSelectHighGlucose };
    /**
     * A high is cleared by a normal reading or by either kind of low.
     */
    static final AlertKind[] USER_SELECT_HIGH_GLUCOSE = { AlertKind.NormalGlucose, AlertKind.UserSelectLowGlucose, AlertKind.UrgentLowGlucose };
    /**
     * A rising-rate alarm ends when the rate goes flat or turns downward, and the falling one
     * mirrors this.
     */
    static final AlertKind[] RATE_UP_ALARM = { AlertKind.RateFlat, AlertKind.RateMediumDown, AlertKind.RateDownAlarm };
    static final AlertKind[] RATE_DOWN_ALARM = { AlertKind.RateFlat, AlertKind.RateMediumUp, AlertKind.RateUpAlarm };
    /**
     * The next packet received shows the transmitter is back in range.
     */
    static final AlertKind[] OUT_OF_RANGE = { AlertKind.PacketReceived };

    /**
     * Cleared by entering a calibration, by a "no calibration needed" notice, or by the sensor
     * being removed, shut off or failed.
     */
    static final AlertKind[] CALIBRATION_REQUIRED = { AlertKind.CalibrationValueEntered, AlertKind.NoCalibrationNeeded, AlertKind.SensorRemoved, AlertKind.SensorShutoff, AlertKind.SensorFailed };
    static final AlertKind[] FINGER_STICK_REQUEST = { AlertKind.CalibrationValueEntered, AlertKind.NoCalibrationNeeded, AlertKind.SensorRemoved, AlertKind.SensorShutoff, AlertKind.SensorFailed };
    /**
     * Also cleared by OneOfTwoDrops, so the dual-drop request gives way to the second-drop stage.
     */
    static final AlertKind[] DUAL_BLOOD_DROP = { AlertKind.OneOfTwoDrops, AlertKind.CalibrationValueEntered, AlertKind.NoCalibrationNeeded, AlertKind.SensorRemoved, AlertKind.SensorShutoff, AlertKind.SensorFailed };
    static final AlertKind[] ONE_OF_TWO_DROPS = { AlertKind.CalibrationValueEntered, AlertKind.NoCalibrationNeeded, AlertKind.SensorRemoved, AlertKind.SensorShutoff, AlertKind.SensorFailed };
    /**
     * A wedge error is cleared by a normal wedge or by the opposite wedge error.
     */
    static final AlertKind[] SENSOR_HIGH_WEDGE_ERROR = { AlertKind.NormalWedge, AlertKind.SensorLowWedgeError, AlertKind.SensorRemoved, AlertKind.SensorShutoff, AlertKind.SensorFailed };
    static final AlertKind[] SENSOR_LOW_WEDGE_ERROR = { AlertKind.NormalWedge, AlertKind.SensorHighWedgeError, AlertKind.SensorRemoved, AlertKind.SensorShutoff, AlertKind.SensorFailed };

    /**
     * Each expiry stage is cleared by any later stage or by the sensor ending; the final stage
     * only by the sensor ending.
     */
    static final AlertKind[] PRE_SENSOR_EXPIRATION_FIRST = { AlertKind.PreSensorExpirationSecond, AlertKind.PreSensorExpirationFinal, AlertKind.SensorShutoff, AlertKind.SensorRemoved, AlertKind.SensorFailed };
    static final AlertKind[] PRE_SENSOR_EXPIRATION_SECOND = { AlertKind.PreSensorExpirationFinal, AlertKind.SensorShutoff, AlertKind.SensorRemoved, AlertKind.SensorFailed };
    static final AlertKind[] PRE_SENSOR_EXPIRATION_FINAL = { AlertKind.SensorShutoff, AlertKind.SensorRemoved, AlertKind.SensorFailed };
    /**
     * Shutoff and failure persist until the sensor is removed.
     */
    static final AlertKind[] SENSOR_SHUTOFF = { AlertKind.SensorRemoved };
    static final AlertKind[] SENSOR_FAILED = { AlertKind.SensorRemoved };

    static final AlertKind[] TRANSMITTER_LOW_BATTERY = { AlertKind.TransmitterFailed };
    /**
     * Same staging as sensor expiry; TransmitterFailed clears every stage and the low battery
     * alert.
     */
    static final AlertKind[] TRANSMITTER_END_OF_LIFE_FIRST = { AlertKind.TransmitterEndOfLifeSecond, AlertKind.TransmitterEndOfLifeFinal, AlertKind.TransmitterFailed };
    static final AlertKind[] TRANSMITTER_END_OF_LIFE_SECOND = { AlertKind.TransmitterEndOfLifeFinal, AlertKind.TransmitterFailed };
    static final AlertKind[] TRANSMITTER_END_OF_LIFE_FINAL = { AlertKind.TransmitterFailed };
    static final AlertKind[] TRANSMITTER_FAILED = {};
    static final AlertKind[] PAIRING_FAILED = { AlertKind.PacketReceived };
    static final AlertKind[] TRANSMITTER_COMPATIBILITY = {};

    /**
     * A disk-space level is cleared by recovering above its limit or by falling to a lower one;
     * the severe level only by recovering.
     */
    static final AlertKind[] DISK_SPACE_BELOW_FIRST_LIMIT = { AlertKind.DiskSpaceAboveFirstLimit, AlertKind.DiskSpaceBelowSecondLimit, AlertKind.DiskSpaceBelowSevereLimit };
    static final AlertKind[] DISK_SPACE_BELOW_SECOND_LIMIT = { AlertKind.DiskSpaceAboveSecondLimit, AlertKind.DiskSpaceBelowSevereLimit };
    static final AlertKind[] DISK_SPACE_BELOW_SEVERE_LIMIT = { AlertKind.DiskSpaceAboveSevereLimit };

    /**
     * Each off-state is cleared by its on-state counterpart.
     */
    static final AlertKind[] BLUETOOTH_RADIO_OFF = { AlertKind.BluetoothRadioOn };
    static final AlertKind[] COARSE_LOCATION_PERMISSION_OFF = { AlertKind.CoarseLocationPermissionOn };
}
