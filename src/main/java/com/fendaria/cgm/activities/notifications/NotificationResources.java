/*
 * Maps each notifiable DexAlertKind to a NotificationType holding title and message string
 * resources, and answers per type which buttons its notification carries and whether it is
 * critical. fromAlertKind goes from kind to type by scanning values(), and toAlertKind goes back.
 * No kind appears twice, so the two directions agree. The text getters resolve their strings
 * through the application context on each call instead of storing them.
 */
package com.fendaria.cgm.activities.notifications;

import android.support.annotation.Nullable;

import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.activities.TheApplicationContext;
import com.fendaria.cgm.presentation.model.enums.DexAlertKind;

/**
 * What each alert notification shows and offers. A NotificationType's ordinal is its notification
 * id, so the order of the constants must not change while notifications are showing.
 */
public class NotificationResources
{
    /**
     * Each constant holds its alert kind, title and message. The three sensor expiration steps
     * share one title, as do the two wedge errors, the three transmitter end-of-life steps and the
     * three disk space limits; they differ only by message. The first two disk space limits share
     * the message too.
     */
    public enum NotificationType
    {
        UrgentLowGlucose(DexAlertKind.UrgentLowGlucose, R.string.alert_title_urgent_low, R.string.alert_message_urgent_low),
        LowGlucose(DexAlertKind.UserSelectLowGlucose, R.string.alert_title_low, R.string.alert_message_low),
        HighGlucose(DexAlertKind.UserSelectHighGlucose, R.string.alert_title_high, R.string.alert_message_high),
        RiseRate(DexAlertKind.RateUpAlarm, R.string.alert_title_rise_rate, R.string.alert_message_rise_rate),
        FallRate(DexAlertKind.RateDownAlarm, R.string.alert_title_fall_rate, R.string.alert_message_fall_rate),
        /**
         * This constant is keyed to the OutOfRange kind. SensorExpired (SensorShutoff) and
         * LocationPermissionOff (CoarseLocationPermissionOff) also carry kinds with other names,
         * so match on the kind, not the constant's name.
         */
        NoData(DexAlertKind.OutOfRange, R.string.alert_title_no_data, R.string.alert_message_no_data),
        CalibrationRequired(DexAlertKind.CalibrationRequired, R.string.alert_title_calibration_required, R.string.alert_message_calibration_required),
        FingerStickRequest(DexAlertKind.FingerStickRequest, R.string.alert_title_finger_stick_request, R.string.alert_message_finger_stick_request),
        DualBloodDrop(DexAlertKind.DualBloodDrop, R.string.alert_title_dual_blood_drop, R.string.alert_message_dual_blood_drop),
        OneOfTwoDrops(DexAlertKind.OneOfTwoDrops, R.string.alert_title_one_of_two_drops, R.string.alert_message_one_of_two_drops),
        SensorFailed(DexAlertKind.SensorFailed, R.string.alert_title_sensor_failed, R.string.alert_message_sensor_failed),
        SensorExpired(DexAlertKind.SensorShutoff, R.string.alert_title_sensor_expired, R.string.alert_message_sensor_expired),
        SensorExpirationSixHours(DexAlertKind.PreSensorExpirationFirst, R.string.alert_title_sensor_expiration, R.string.alert_message_sensor_expiration_6_hours),
        SensorExpirationTwoHours(DexAlertKind.PreSensorExpirationSecond, R.string.alert_title_sensor_expiration, R.string.alert_message_sensor_expiration_2_hours),
        SensorExpirationThirtyMinutes(DexAlertKind.PreSensorExpirationFinal, R.string.alert_title_sensor_expiration, R.string.alert_message_sensor_expiration_30_minutes),
        SensorHighWedgeError(DexAlertKind.SensorHighWedgeError, R.string.alert_title_sensor_error, R.string.alert_message_sensor_high_wedge),
        SensorLowWedgeError(DexAlertKind.SensorLowWedgeError, R.string.alert_title_sensor_error, R.string.alert_message_sensor_low_wedge),
        TransmitterLowBattery(DexAlertKind.TransmitterLowBattery, R.string.alert_title_transmitter_battery_low, R.string.alert_message_transmitter_battery_low),
        TransmitterFailed(DexAlertKind.TransmitterFailed, R.string.alert_title_transmitter_failed, R.string.alert_message_transmitter_failed),
        TransmitterEndOfLifeFirst(DexAlertKind.TransmitterEndOfLifeFirst, R.string.alert_title_transmitter_expiration, R.string.alert_message_transmitter_expiration_3_weeks),
        TransmitterEndOfLifeSecond(DexAlertKind.TransmitterEndOfLifeSecond, R.string.alert_title_transmitter_expiration, R.string.alert_message_transmitter_expiration_2_weeks),
        TransmitterEndOfLifeFinal(DexAlertKind.TransmitterEndOfLifeFinal, R.string.alert_title_transmitter_expiration, R.string.alert_message_transmitter_expiration_1_week),
        PairingFailed(DexAlertKind.PairingFailed, R.string.alert_title_pairing_failed, R.string.alert_message_pairing_failed),
        DiskSpaceBelowFirstLimit(DexAlertKind.DiskSpaceBelowFirstLimit, R.string.alert_title_disk_space, R.string.alert_message_disk_space_almost_full),
        DiskSpaceBelowSecondLimit(DexAlertKind.DiskSpaceBelowSecondLimit, R.string.alert_title_disk_space, R.string.alert_message_disk_space_almost_full),
        DiskSpaceBelowSevereLimit(DexAlertKind.DiskSpaceBelowSevereLimit, R.string.alert_title_disk_space, R.string.alert_message_disk_space_full),
        BluetoothRadioOff(DexAlertKind.BluetoothRadioOff, R.string.alert_title_bluetooth_off, R.string.alert_message_bluetooth_off),
        LocationPermissionOff(DexAlertKind.CoarseLocationPermissionOff, R.string.alert_title_location_permission_off, R.string.alert_message_location_permission_off),
        TransmitterCompatibility(DexAlertKind.TransmitterCompatibility, R.string.alert_title_transmitter_compatibility, R.string.alert_message_transmitter_compatibility),
        SQLError(DexAlertKind.SQLError, R.string.alert_title_sql_error, R.string.alert_message_sql_error),
        /**
         * A constant added at the end leaves the other ordinals unchanged. One inserted earlier
         * shifts every later ordinal by one.
         */
        AlertSettingsError(DexAlertKind.AlertSettingsError, R.string.alert_title_alert_settings_error, R.string.alert_message_alert_settings_error);

        private final DexAlertKind m_alertKind;
        private final int m_titleId;
        private final int m_messageId;

        NotificationType(DexAlertKind alertKind, int titleId, int messageId)
        {
            m_alertKind = alertKind;
            m_titleId = titleId;
            m_messageId = messageId;
        }

        /**
         * Null for a kind that has no notification.
         */
        @Nullable
        public static NotificationType fromAlertKind(DexAlertKind alertKind)
        {
            // A linear scan over the 31 constants that returns the first match, which is the only
            // one because no kind repeats. For example, RateDownAlarm gives FallRate. A kind not
            // listed, or null, ends the loop and returns null.
            for (NotificationType notificationType : values())
            {
                if (notificationType.m_alertKind == alertKind)
                {
                    return notificationType;
                }
            }
            return null;
        }

        public DexAlertKind toAlertKind()
        {
            return m_alertKind;
        }

        /**
         * As with the alert dialogs, a full disk and the database error cannot be acknowledged.
         */
        public boolean hasAcknowledgeButton()
        {
            // True for 29 of the 31 constants.
            return this != DiskSpaceBelowSevereLimit && this != SQLError;
        }

        /**
         * The alerts that ask for a blood glucose meter value; the same set a tap opens the meter
         * entry screen for.
         */
        public boolean hasCalibrationButton()
        {
            // True for four of the 31 constants.
            return this == CalibrationRequired || this == DualBloodDrop || this == OneOfTwoDrops || this == FingerStickRequest;
        }

        public boolean isMuteOverrideEnabled()
        {
            // Not stored here: each call asks the internal form of the alert kind, so the answer
            // follows whatever that kind reports.
            return m_alertKind.toInternal().isMuteOverrideEnabled();
        }

        /**
         * Critical alerts still sound and are posted when the app's notifications or the alerts
         * channel are turned off.
         */
        public boolean isCriticalAlert()
        {
            // Of the glucose alerts, only urgent low is critical; the user-set low and high alerts
            // and the rate alerts are not.
            return this == UrgentLowGlucose || this == SQLError || this == AlertSettingsError;
        }

        public String getNotificationTitle()
        {
            // Uses the application context, so it works with no activity showing and needs no
            // caller context.
            return TheApplicationContext.getApplicationContext().getString(m_titleId);
        }

        public String getNotificationMessage()
        {
            return TheApplicationContext.getApplicationContext().getString(m_messageId);
        }

        public String getNotificationSubtext()
        {
            // The same subtext for every type; it reads no field.
            return TheApplicationContext.getApplicationContext().getString(R.string.notification_subtext);
        }
    }
}
