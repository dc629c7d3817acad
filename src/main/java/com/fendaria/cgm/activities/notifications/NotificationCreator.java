/*
 * Builds the Android alert notification for one notification type and, while doing so, starts the
 * vibration or alert sound for it. createNotification starts from a shared base builder with the
 * alerts channel, group, high priority and a default vibration pattern. It attaches tap, swipe and
 * button intents from NotificationCallbackReceiver, each keyed by the type's alert kind, then
 * fills in the text and picks how to alert from the sound argument. A failure while playing the
 * sound is written to the tech support log instead of being thrown, and wearable extras are
 * applied last, just before build.
 */
package com.fendaria.cgm.activities.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.activities.TheApplicationContext;
import com.fendaria.cgm.activities.VibrationHandler;
import com.fendaria.cgm.presentation.model.enums.DexAlertKind;
import com.fendaria.cgm.presentation_supplement.model.enums.DexAlertSound;
import com.fendaria.cgm.time.AppClock;
import com.fendaria.cgm.model.enums.AlertSound;
import com.fendaria.cgm.tech_support_logger.TechSupportLogger;

public class NotificationCreator {

    /**
     * A color resource id, not a color value; extendWearable resolves it through Resources when it
     * fills the background bitmap.
     */
    private static final int WEARABLE_NOTIFICATION_BACKGROUND_COLOR = R.color.dex_light_gray;

    /**
     * The base vibration pattern is {VIBRATION_TIME_ZERO, this}: no delay, then vibrate for 1500
     * ms.
     */
    private static long VIBRATION_TIME_IN_MILLISECONDS = 1500;
    private static long VIBRATION_TIME_ZERO = 0;

    /**
     * A null alertSound means the alert is silenced. overrideLevel is only used for the failure
     * log entry here and does not change volume in this method.
     */
    public static Notification createNotification(
            NotificationResources.NotificationType notificationType,
            @Nullable DexAlertSound alertSound,
            int overrideLevel) {
        NotificationCompat.Builder notification = getNotificationBase();
        DexAlertKind alertKind = notificationType.toAlertKind();

        // Swiping away and tapping both route back to NotificationCallbackReceiver with the alert
        // kind, so the receiver can tell which alert was dismissed or opened.
        notification.setDeleteIntent(NotificationCallbackReceiver.getSwipeIntent(alertKind));
        notification.setContentIntent(NotificationCallbackReceiver.getTapIntent(alertKind));

        if (notificationType.hasAcknowledgeButton()) {
            notification.addAction(getAcknowledgeAction(notificationType));
        }
        if (notificationType.hasCalibrationButton()) {
            notification.addAction(getCalibrationAction(notificationType));
        }

        notification.setContentTitle(notificationType.getNotificationTitle());
        String message = notificationType.getNotificationMessage();
        // BigTextStyle shows the full message when expanded, and setContentText gives the
        // collapsed single-line text; both use the same string.
        notification.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        notification.setContentText(message);
        notification.setSubText(notificationType.getNotificationSubtext());

        Context context = TheApplicationContext.getApplicationContext();

        // Silent alert: the base {0, 1500} pattern is replaced with {0, 0}, so the notification
        // itself does not vibrate.
        if (alertSound == null) {
            notification.setVibrate(new long[]{VIBRATION_TIME_ZERO, VIBRATION_TIME_ZERO});
        } else if (alertSound == DexAlertSound.VibrateOnly) {
            // VibrateOnly vibrates directly and plays no sound; the base vibration pattern stays
            // on the notification.
            VibrationHandler.vibrate();
        } else {
            if (notificationType.isMuteOverrideEnabled()) {
                // Mute-override types vibrate as well as playing the sound.
                VibrationHandler.vibrate();
            }
            // Any exception from playback is caught so the notification is still built. The catch
            // reads the music stream's current and maximum volume for the log entry.
            try {
                VolumeManipulator.playSound(AlertSound.fromString(alertSound.getAlertSoundString()));
            } catch (Exception e) {
                // Log to tech support and continue.
                AlertSound theAlertSound =
                        AlertSound.fromString(alertSound.getAlertSoundString());
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                int maximumVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

                TechSupportLogger.logAlertFailed(
                        alertKind,
                        theAlertSound,
                        currentVolume,
                        maximumVolume,
                        overrideLevel,
                        VolumeManipulator.getSpeakerType(),
                        false);
            }
        }

        // Runs after the phone actions are added, so it extends the fully configured builder.
        extendWearable(notification, notificationType);

        return notification.build();
    }

    private static void extendWearable(
            NotificationCompat.Builder newNotification,
            NotificationResources.NotificationType notificationType) {
        NotificationCompat.WearableExtender wearableExtender =
                new NotificationCompat.WearableExtender();
        Resources resources = TheApplicationContext.getApplicationContext().getResources();
        // A 400x400 bitmap filled with one color serves as a plain background; ARGB_4444 uses 2
        // bytes per pixel.
        Bitmap backgroundImage = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_4444);
        backgroundImage.eraseColor(resources.getColor(WEARABLE_NOTIFICATION_BACKGROUND_COLOR));
        wearableExtender.setBackground(backgroundImage);
        // Only the acknowledge action is added to the wearable; the calibration action is added
        // only on the phone builder.
        if (notificationType.hasAcknowledgeButton()) {
            wearableExtender.addAction(getAcknowledgeAction(notificationType));
        }
        wearableExtender.extend(newNotification);
    }

    /**
     * Both action builders derive the alert kind again, so each PendingIntent carries which alert
     * its button belongs to.
     */
    private static NotificationCompat.Action getAcknowledgeAction(
            NotificationResources.NotificationType notificationType) {
        DexAlertKind alertKind = notificationType.toAlertKind();
        Context context = TheApplicationContext.getApplicationContext();
        int icon = R.drawable.ic_done_white_24dp;
        String title = context.getString(R.string.ok);
        PendingIntent intent = NotificationCallbackReceiver.getAcknowledgeIntent(alertKind);

        return new NotificationCompat.Action(icon, title, intent);
    }

    private static NotificationCompat.Action getCalibrationAction(
            NotificationResources.NotificationType notificationType) {
        DexAlertKind alertKind = notificationType.toAlertKind();
        Context context = TheApplicationContext.getApplicationContext();
        int icon = R.drawable.meter;
        String title = context.getString(R.string.notification_enter_bg);
        PendingIntent intent = NotificationCallbackReceiver.getMeterEntryIntent(alertKind);

        return new NotificationCompat.Action(icon, title, intent);
    }

    /**
     * Settings every alert shares. createNotification may later replace the vibration pattern for
     * silent alerts.
     */
    private static NotificationCompat.Builder getNotificationBase() {
        Context context = TheApplicationContext.getApplicationContext();
        NotificationCompat.Builder newNotification =
                new NotificationCompat.Builder(context, NotificationChannelManager.ALERTS_NOTIFICATION_CHANNEL);
        newNotification.setWhen(AppClock.currentTimeMilliseconds());
        // All alerts share the group key "Alerts", so the system can bundle them together.
        newNotification.setGroup("Alerts");
        newNotification.setDefaults(Notification.DEFAULT_LIGHTS);
        // Auto-cancel dismisses the notification when the user taps it.
        newNotification.setAutoCancel(true);
        newNotification.setSmallIcon(R.drawable.notification_icon);
        newNotification.setPriority(NotificationCompat.PRIORITY_HIGH);
        newNotification.setVibrate(new long[]{VIBRATION_TIME_ZERO, VIBRATION_TIME_IN_MILLISECONDS});
        newNotification.setColor(context.getResources().getColor(R.color.dex_green));
        return newNotification;
    }
}
