/*
 * Decides whether and how an alert notification is posted, and posts or cancels it through
 * NotificationManagerCompat. sendNotification checks that notifications and the alerts channel are
 * enabled and looks up the alert's sound from the user's alert settings. For mute-override types
 * it unmutes the phone, then has NotificationCreator build the notification, which also starts
 * sound or vibration. It records an analytics event and posts the notification. Each type's enum
 * ordinal is its notification id, so sending a type again replaces its earlier notification, and
 * clearNotification cancels that same id after stopping any sound. isMediaDisabled separately
 * reports whether Do Not Disturb would block media audio.
 */
package com.fendaria.cgm.activities.notifications;

import android.app.Notification;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationManagerCompat;

import com.fendaria.cgm.activities.ActivitiesConnections;
import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.activities.TheApplicationContext;
import com.fendaria.cgm.logging.AppLog;
import com.fendaria.cgm.presentation.model.enums.DexAlertKind;
import com.fendaria.cgm.presentation_supplement.model.DexAlertSettings;
import com.fendaria.cgm.presentation_supplement.model.enums.DexAlertSound;
import com.fendaria.cgm.tech_support_logger.TechSupportLogger;
import com.flurry.android.FlurryAgent;

public class NotificationManager {

    /**
     * Fetched on every call, so a change to the alert settings applies to the next notification.
     */
    private static DexAlertSettings getAlertSettings() {
        return ActivitiesConnections.instance().getCgmPresentationExtension().getAlertSettings();
    }

    private static NotificationManagerCompat getNotificationManager() {
        return NotificationManagerCompat.from(TheApplicationContext.getApplicationContext());
    }

    /**
     * Returns null when the user has silenced this alert kind, which makes createNotification turn
     * off vibration. The six settings-backed types return their configured sound, and every other
     * type gets ShortBeeps.
     */
    @Nullable
    private static DexAlertSound getNotificationSound(
            NotificationResources.NotificationType notificationType) {
        if (getAlertSettings().isAlertSilent(notificationType.toAlertKind())) {
            return null;
        }
        DexAlertSound notificationSound;
        switch (notificationType) {
            case UrgentLowGlucose:
                notificationSound = getAlertSettings().getUrgentLow().getAlertSound();
                break;
            case LowGlucose:
                notificationSound = getAlertSettings().getUserLow().getAlertSound();
                break;
            case HighGlucose:
                notificationSound = getAlertSettings().getUserHigh().getAlertSound();
                break;
            case RiseRate:
                notificationSound = getAlertSettings().getRiseRate().getAlertSound();
                break;
            case FallRate:
                notificationSound = getAlertSettings().getFallRate().getAlertSound();
                break;
            case NoData:
                notificationSound = getAlertSettings().getNoData().getAlertSound();
                break;
            default:
                // other alert types use short beeps
                notificationSound = DexAlertSound.ShortBeeps;
        }
        return notificationSound;
    }

    /**
     * True when Do Not Disturb would block media audio. Example: above API 23, in priority mode,
     * with a policy whose priorityCategories lacks the media bit, the mask gives 0, which differs
     * from PRIORITY_CATEGORY_MEDIA, so the result is true.
     */
    public static boolean isMediaDisabled() {
        // Up to and including API 23, media is reported as allowed without checking.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            return false;
        }
        android.app.NotificationManager notificationManager =
                (android.app.NotificationManager) TheApplicationContext.getApplicationContext()
                        .getSystemService(Context.NOTIFICATION_SERVICE);
        // Without the notification service the filter cannot be read, so media is reported as
        // allowed.
        if (notificationManager == null) {
            return false;
        }
        int currentFilter = notificationManager.getCurrentInterruptionFilter();
        boolean dndTotal = (android.app.NotificationManager.INTERRUPTION_FILTER_NONE == currentFilter);
        boolean dndPriority = (android.app.NotificationManager.INTERRUPTION_FILTER_PRIORITY == currentFilter);
        // Total silence (INTERRUPTION_FILTER_NONE) blocks media outright, with no need to read the
        // policy.
        if (dndTotal) {
            return true;
        }
        // Reading the policy can throw SecurityException; in that case media is reported as
        // disabled, not allowed.
        try {
            if (dndPriority) {
                android.app.NotificationManager.Policy policy = notificationManager.getNotificationPolicy();
                // In priority mode, media is allowed only when the PRIORITY_CATEGORY_MEDIA bit is
                // set.
                return (policy.priorityCategories & android.app.NotificationManager.Policy.PRIORITY_CATEGORY_MEDIA) != android.app.NotificationManager.Policy.PRIORITY_CATEGORY_MEDIA;
            } else {
                return false;
            }
        } catch (SecurityException se) {
            AppLog.e(NotificationManager.class.getSimpleName(), "Error when reading Notification Policy:" + se);
            return true;
        }
    }

    /**
     * The type name and a start time from System.currentTimeMillis are stored in the presentation
     * key values for every type. Types with no case in the switch, such as AlertSettingsError, log
     * no Flurry event.
     */
    private static void logNotificationToFlurry(
            NotificationResources.NotificationType notificationType) {
        ActivitiesConnections.instance().getCgmPresentationExtension().getKeyValues()
                .setFlurryAlertType(notificationType.name());
        ActivitiesConnections.instance().getCgmPresentationExtension().getKeyValues()
                .setFlurryAlertStartTime(System.currentTimeMillis());

        Resources resources = TheApplicationContext.getApplicationContext().getResources();

        switch (notificationType) {
            case UrgentLowGlucose:
                FlurryAgent.logEvent(resources.getString(R.string.flurry_evt_Alert_UrgLow));
                break;
            case LowGlucose:
                FlurryAgent.logEvent(resources.getString(R.string.flurry_evt_Alert_Low));
                break;
            case HighGlucose:
                FlurryAgent.logEvent(resources.getString(R.string.flurry_evt_Alert_High));
                break;
            case RiseRate:
                FlurryAgent.logEvent(resources.getString(R.string.flurry_evt_Alert_RiseRate));
                break;
            case FallRate:
                FlurryAgent.logEvent(resources.getString(R.string.flurry_evt_Alert_FallRate));
                break;
            case NoData:
                FlurryAgent.logEvent(resources.getString(R.string.flurry_evt_Alert_OutRange));
                break;
            case SQLError:
                FlurryAgent.logEvent(resources.getString(R.string.flurry_evt_SQL_NonRecoverable));
                break;
        }
    }

    /**
     * Skipped while there is no application context, which sendNotification needs for
     * NotificationManagerCompat.
     */
    public static void sendAlertSettingsCorruptionNotification() {
        if (TheApplicationContext.getApplicationContext() != null) {
            sendNotification(NotificationResources.NotificationType.AlertSettingsError, 0);
        }
    }

    public static void sendDataCorruptionNotification() {
        if (TheApplicationContext.getApplicationContext() != null) {
            sendNotification(NotificationResources.NotificationType.SQLError, 2);
        }
    }

    /**
     * Returns true only when notifications and the alerts channel are both enabled. A critical
     * alert is still built and posted when either is off, but the method then returns false.
     */
    public static boolean sendNotification(
            NotificationResources.NotificationType notificationType, int overrideLevel) {
        NotificationManagerCompat notificationManagerCompat =
                NotificationManagerCompat.from(TheApplicationContext.getApplicationContext());
        boolean areNotificationsEnabled = notificationManagerCompat.areNotificationsEnabled();
        boolean isAlertsChannelEnabled = NotificationChannelManager.isAlertsChannelEnabled();

        // Every blocked attempt is logged with both flags, and non-critical types stop here
        // without posting.
        if (!areNotificationsEnabled || !isAlertsChannelEnabled) {
            String title = notificationType.getNotificationTitle();
            String message = notificationType.getNotificationMessage();
            TechSupportLogger.logNotificationNotSent(
                    title,
                    message,
                    overrideLevel,
                    isAlertsChannelEnabled,
                    areNotificationsEnabled);

            if (!notificationType.isCriticalAlert()) {
                return false;
            }
        }

        DexAlertSound notificationSound = getNotificationSound(notificationType);

        //----------------------------------------------------------------------
        // Notification Mute Override Logic
        //----------------------------------------------------------------------
        if (notificationType.isMuteOverrideEnabled() &&
                (notificationSound != null) &&
                (notificationSound != DexAlertSound.VibrateOnly)) {
            // Unmuting is skipped for silenced (null) and VibrateOnly alerts, because no sound
            // will play. The sound's duration in seconds is passed along with the override level.
            VolumeManipulator.unmutePhone(notificationSound.getDurationInSeconds(), overrideLevel);
        }
        //----------------------------------------------------------------------

        Notification notification =
                NotificationCreator.createNotification(notificationType, notificationSound, overrideLevel);
        // Building the notification has already started sound or vibration, so the analytics event
        // is recorded even when posting is skipped below.
        logNotificationToFlurry(notificationType);
        boolean shuttingDown =
                ActivitiesConnections.instance().getCgmPresentationExtension().getKeyValues()
                        .getShuttingDownBoolean();
        boolean isBTRadioOffAlert =
                notificationType.toAlertKind() == DexAlertKind.BluetoothRadioOff;
        // While shutting down, the Bluetooth-radio-off alert is still built and may still sound,
        // but it is not posted.
        if (!(isBTRadioOffAlert && shuttingDown)) {
            // The ordinal is the notification id. Reordering the enum changes ids, and
            // clearNotification relies on the same ordinal to cancel.
            notificationManagerCompat.notify(notificationType.ordinal(), notification);
        }
        return areNotificationsEnabled && isAlertsChannelEnabled;
    }

    /**
     * Stops any alert sound first; a sound started by createNotification is not tied to the
     * notification's lifetime.
     */
    public static void clearNotification(@NonNull NotificationResources.NotificationType notificationType) {
        //--------------------------------------------------------
        // stop alert sound in case it's still playing
        //--------------------------------------------------------
        VolumeManipulator.stopSound();
        //--------------------------------------------------------
        NotificationManagerCompat notificationManager = getNotificationManager();
        // Cancels by the same ordinal id sendNotification posted with.
        notificationManager.cancel(notificationType.ordinal());
    }

}
