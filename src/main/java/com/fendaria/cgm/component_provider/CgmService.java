/*
 * Android service that keeps the CGM process running, in the foreground from API 26 on, and
 * schedules a periodic heartbeat. onCreate sets up a partial wake lock, a background
 * HandlerThread, a local receiver for the heartbeat action and a receiver for screen and
 * user-present broadcasts. It then sets the first exact wake-up alarm five minutes ahead through
 * createNextHeartbeat, and the alarm broadcasts to HeartbeatAlarmReceiver. HeartbeatTask,
 * HeartbeatReceiver, InteractionReceiver and CgmBinder each receive this service and reach its
 * package-private fields. Diagnostic helpers log power and activity manager state on create and on
 * every start.
 */
package com.fendaria.cgm.component_provider;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.fendaria.cgm.time.IntervalListener;
import com.fendaria.cgm.logging.AppLog;

import java.util.List;

public class CgmService extends Service {

    private static final String LOG_TAG = "CgmService";
    /**
     * 60 * 5 * 1000 = 300000 ms, five minutes.
     */
    static final long HEARTBEAT_INTERVAL_MS = 60 * 5 * 1000L;

    /**
     * getRunningServices returns at most this many entries, so a service beyond them isn't seen by
     * the lookups below.
     */
    private static final int MAX_SERVICES_LIST = 10;
    /**
     * Package-private fields are reached by the helper classes constructed with this service.
     */
    Runnable m_heartbeatTask = new HeartbeatTask(this);
    Handler m_handler;

    private AlarmManager m_alarmManager;

    private CgmBinder m_binder = new CgmBinder(this);
    IntervalListener m_listener;

    private ActivityManager m_activityManager;
    /**
     * Created in onCreate but not acquired there.
     */
    PowerManager.WakeLock m_wakeLock;
    private PowerManager m_powerManager;
    private HandlerThread m_handlerThread;

    private BroadcastReceiver m_receiver = new HeartbeatReceiver(this);
    private BroadcastReceiver m_interactionReceiver = new InteractionReceiver(this);

    /**
     * nextTimeMs must be on the elapsedRealtime clock to match ELAPSED_REALTIME_WAKEUP; cancelling
     * the matching PendingIntent first leaves at most one heartbeat alarm pending.
     */
    final void createNextHeartbeat(final long nextTimeMs) {
        PendingIntent pendingIntent = createPendingIntent();
        m_alarmManager.cancel(pendingIntent);

        // From API 23 the alarm is allowed to fire during Doze; earlier versions use a plain exact
        // alarm.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            m_alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    nextTimeMs, pendingIntent);
        } else {
            m_alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, nextTimeMs, pendingIntent);
        }
    }

    private PendingIntent createPendingIntent() {
        Intent intent = new Intent(this, HeartbeatAlarmReceiver.class);
        // Same target, request code 1000 and flags 0 give an equivalent PendingIntent on every
        // call, which lets cancel match the earlier alarm.
        return PendingIntent.getBroadcast(this, 1000, intent, 0);
    }


    /**
     * Always false below API 28, where the query doesn't exist.
     */
    public static boolean isBackgroundRestricted(@NonNull final ActivityManager activityManager) {
        boolean wasRestricted = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            wasRestricted = activityManager.isBackgroundRestricted();
        }
        return wasRestricted;
    }

    /**
     * Matches the fully qualified class name and the foreground flag; returns false if no listed
     * entry matches both.
     */
    public static boolean isServiceRunningInForeground(
            @NonNull final ActivityManager activityManager,
            @NonNull final String serviceClassName) {

        boolean wasRunningForeground = false;
        List<ActivityManager.RunningServiceInfo> services =
                activityManager.getRunningServices(MAX_SERVICES_LIST);
        for (ActivityManager.RunningServiceInfo runningService : services) {
            if (serviceClassName.equals(runningService.service.getClassName())
                    && runningService.foreground) {
                wasRunningForeground = true;
                break;
            }
        }
        return wasRunningForeground;
    }

    /**
     * requesterTag prefixes each log line so the caller (onCreate or onStartCommand) can be told
     * apart.
     */
    private static void logActivityManagerInfo(
            @NonNull final ActivityManager activityManager,
            @NonNull final String serviceClassName,
            final String requesterTag) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            AppLog.i(LOG_TAG, requesterTag + "ActivityManager isBackgroundRestricted: " +
                    activityManager.isBackgroundRestricted());
        } else {
            AppLog.i(LOG_TAG, requesterTag + "ActivityManager isBackgroundRestricted: " +
                    "Not supported for APIs before P");
        }

        List<ActivityManager.RunningServiceInfo> services =
                activityManager.getRunningServices(MAX_SERVICES_LIST);
        for (ActivityManager.RunningServiceInfo runningService : services) {
            if (serviceClassName.equals(runningService.service.getClassName())) {
                // Logs only the first entry for this class.
                logServiceInfo(runningService, requesterTag);
                break;
            }
        }
    }

    /**
     * Must run after onCreate has fetched both managers, or the helpers receive null.
     */
    final void logCgmServiceInfo(final String requesterTag) {
        logPowerManagerInfo(m_powerManager, getApplicationContext().getPackageName(), requesterTag);
        logActivityManagerInfo(m_activityManager, CgmService.class.getName(), requesterTag);
    }

    private static void logPowerManagerInfo(
            @NonNull final PowerManager powerManager,
            @NonNull final String packageName,
            final String requesterTag) {
        StringBuilder stringBuilder = new StringBuilder(requesterTag);
        stringBuilder.append("PowerManager isIgnoringBatteryOptimizations: ");
        stringBuilder.append(powerManager.isIgnoringBatteryOptimizations(packageName));

        stringBuilder.append(", isPowerSaveMode: ");
        stringBuilder.append(powerManager.isPowerSaveMode());
        AppLog.i(LOG_TAG, stringBuilder.toString());
    }

    /**
     * Joins the running-service fields into a single log line.
     */
    private static void logServiceInfo(
            final ActivityManager.RunningServiceInfo runningServiceInfo,
            final String requesterTag) {

        StringBuilder stringBuilder = new StringBuilder(requesterTag);
        stringBuilder.append("\tactive: ");
        stringBuilder.append(runningServiceInfo.activeSince);

        stringBuilder.append(", crash: ");
        stringBuilder.append(runningServiceInfo.crashCount);

        stringBuilder.append(", foreground:  ");
        stringBuilder.append(runningServiceInfo.foreground);

        stringBuilder.append(", last: ");
        stringBuilder.append(runningServiceInfo.lastActivityTime);

        stringBuilder.append(", pid: ");
        stringBuilder.append(runningServiceInfo.pid);

        stringBuilder.append(", process: ");
        stringBuilder.append(runningServiceInfo.process);

        stringBuilder.append(", restarting: ");
        stringBuilder.append(runningServiceInfo.restarting);

        stringBuilder.append(", started: ");
        stringBuilder.append(runningServiceInfo.started);
        AppLog.i(LOG_TAG, stringBuilder.toString());
    }

    @Override
    @Nullable
    public IBinder onBind(final Intent intent) {
        // Every bind gets the same binder instance.
        return m_binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Called in onCreate to meet the foreground deadline that startForegroundService sets,
            // using the statics the builder stored.
            startForeground(CgmComponents.getNotificationId(), CgmComponents.getNotification());
        }
        m_powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        m_activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // A background restriction is only logged; the service keeps starting.
        if (isBackgroundRestricted(m_activityManager)) {
            AppLog.e(LOG_TAG, "Service Error");
        }
        logCgmServiceInfo("onCreate() ");
        m_wakeLock = m_powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                "CgmServiceWakeLock:");
        //create thread for handler
        m_handlerThread = new HandlerThread("CgmServiceThread");
        // The thread must be started before getLooper, which returns null for a thread that isn't
        // running.
        m_handlerThread.start();
        m_handler = new Handler(m_handlerThread.getLooper());

        IntentFilter filter = new IntentFilter("com.fendaria.cgm.action.Heartbeat");
        // Local broadcasts reach this receiver only from within the app's own process.
        LocalBroadcastManager.getInstance(this).registerReceiver(m_receiver, filter);
        IntentFilter interactionFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        interactionFilter.addAction(Intent.ACTION_SCREEN_OFF);
        interactionFilter.addAction(Intent.ACTION_USER_PRESENT);
        // Screen on and off broadcasts are delivered only to receivers registered at runtime, so
        // these can't be declared in the manifest.
        this.registerReceiver(m_interactionReceiver, interactionFilter);
        // Must be fetched before the createNextHeartbeat call below uses it.
        m_alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        //set the first alarm, five minutes from now
        createNextHeartbeat(SystemClock.elapsedRealtime() + HEARTBEAT_INTERVAL_MS);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(m_receiver);
        this.unregisterReceiver(m_interactionReceiver);
        // quitSafely lets messages already due run, then stops the looper.
        m_handlerThread.quitSafely();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        AppLog.i(LOG_TAG, "onStartCommand() startId: " + startId + ", " + intent);
        // The base Service implementation asks the system to restart the service after it is
        // killed.
        int returnValue = super.onStartCommand(intent, flags, startId);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Repeated on every start command so the service stays in the foreground.
            startForeground(CgmComponents.getNotificationId(), CgmComponents.getNotification());
        }
        logCgmServiceInfo("onStartCommand() ");
        return returnValue;
    }

}
