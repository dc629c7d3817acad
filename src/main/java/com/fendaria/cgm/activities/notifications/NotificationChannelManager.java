/*
 * Creates the app's two notification channels on Android O and later and reports whether the user
 * has switched the alerts channel off. The alerts channel has high importance, vibration, a public
 * lock-screen view, permission to bypass Do Not Disturb and no channel sound. The persistent
 * channel is low importance with a public lock-screen view. Below O, both create calls do nothing
 * and isAlertsChannelEnabled returns true.
 */
package com.fendaria.cgm.activities.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.activities.TheApplicationContext;

public final class NotificationChannelManager {
  public static final String ALERTS_NOTIFICATION_CHANNEL = "Alerts Notification Channel";
  public static final String PERSISTENT_NOTIFICATION_CHANNEL = "Fendaria Persistent Notifications";
  /**
   * Used as the pattern {0, 1500}: no initial delay, then a single 1.5-second vibration.
   */
  private static long VIBRATION_TIME_IN_MILLISECONDS = 1500;

  private NotificationChannelManager() {}

  /**
   * Calling this again with the same channel ID does not override settings the user has already
   * changed.
   */
  public static void createAlertsChannel(Context context) {
    android.app.NotificationManager notificationService =
        (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationChannel alertsChannel =
          new NotificationChannel(
              ALERTS_NOTIFICATION_CHANNEL,
              context.getString(R.string.alerts_notification_channel_name),
              android.app.NotificationManager.IMPORTANCE_HIGH);
      alertsChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
      alertsChannel.setVibrationPattern(new long[] {0, VIBRATION_TIME_IN_MILLISECONDS});
      alertsChannel.setBypassDnd(true);
      alertsChannel.setLightColor(context.getResources().getColor(R.color.dex_green));
      // A null sound makes the channel itself silent.
      alertsChannel.setSound(null, null);
      notificationService.createNotificationChannel(alertsChannel);
    }
  }

  public static void createQuickGlanceChannel(Context context) {
    android.app.NotificationManager notificationService =
        (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationChannel quickGlanceChannel =
          new NotificationChannel(
              PERSISTENT_NOTIFICATION_CHANNEL,
              context.getString(R.string.persistent_notification_channel_name),
              android.app.NotificationManager.IMPORTANCE_LOW);
      quickGlanceChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
      notificationService.createNotificationChannel(quickGlanceChannel);
    }
  }

  /**
   * Looks the channel up by ID through the application context.
   */
  @RequiresApi(api = Build.VERSION_CODES.O)
  private static NotificationChannel getAlertsChannel() {
    android.app.NotificationManager notificationService =
        (android.app.NotificationManager)
            TheApplicationContext.getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);

    return notificationService.getNotificationChannel(ALERTS_NOTIFICATION_CHANNEL);
  }

  public static boolean isAlertsChannelEnabled() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      return true;
    }
    NotificationChannel channel = getAlertsChannel();
    // A channel the user has blocked reports IMPORTANCE_NONE; any other importance counts as
    // enabled.
    return channel.getImportance() != android.app.NotificationManager.IMPORTANCE_NONE;
  }
}
