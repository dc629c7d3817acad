/*
 * Alert tests on the started application, from simulated readings to the dialogs, notifications
 * and sounds the user gets. Each reading advances the clock and main looper by 300 s and reaches
 * the app through SimulatedCommunicator, and the alert system turns low values into alerts. Those
 * alerts become dialogs while a screen is resumed, or posted notifications when none is. open
 * records every screen in m_screens, so tearDown can pause them all before it resets the static
 * alert state and both database corruption flags. The MediaPlayer info provider counts every sound
 * the app opens, and waitForSound runs the thread that plays them.
 */
package com.fendaria.cgm.activities;

import static com.fendaria.cgm.calibration.SimulatedTransmitter.connect;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fendaria.cgm.CgmApplication;
import com.fendaria.cgm.LocalServerApplication;
import com.fendaria.cgm.activities.alertdialogs.AlertDialogType;
import com.fendaria.cgm.activities.alertdialogs.DialogDemoActivity;
import com.fendaria.cgm.activities.alertsettings.AlertsActivity;
import com.fendaria.cgm.activities.alertsettings.PersistentNotificationSettingsActivity;
import com.fendaria.cgm.activities.notifications.NotificationCallbackReceiver;
import com.fendaria.cgm.activities.notifications.NotificationChannelManager;
import com.fendaria.cgm.activities.notifications.NotificationManager;
import com.fendaria.cgm.activities.notifications.NotificationResources.NotificationType;
import com.fendaria.cgm.activities.notifications.PersistentNotificationBuilder;
import com.fendaria.cgm.activities.notifications.VolumeManipulator;
import com.fendaria.cgm.alerts.EvAlert;
import com.fendaria.cgm.component_provider.AppComponents;
import com.fendaria.cgm.component_provider.CgmComponents;
import com.fendaria.cgm.model.enums.AlertKind;
import com.fendaria.cgm.presentation.model.DexTransmitterId;
import com.fendaria.cgm.presentation.model.enums.DexAlertKind;
import com.fendaria.cgm.presentation_supplement.CgmPresentationExtension;
import com.fendaria.cgm.presentation_supplement.model.enums.DexUserEventType;
import com.fendaria.cgm.test.SimulatedCommunicator;
import com.fendaria.cgm.time.AppClock;
import com.fendaria.cgm.time.SystemTime;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Alerts as the started app shows them: readings from the app's simulator raise alerts, which
 * become dialogs while a screen is open and notifications while none is; the quick-glance
 * notification, the dialog demo screen and the database corruption warnings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApplication.class)
public class AlertsTest
{
    /**
     * First reading time; the clock starts here and each reading advances 300 s from it.
     */
    private static final long START = 1_700_000_000L;

    /**
     * Raised each time the app opens a sound, since ShadowMediaPlayer asks the provider once per
     * data source.
     */
    private final AtomicInteger m_soundsOpened = new AtomicInteger();
    /**
     * Every screen open() built; tearDown pauses all of them so no screen stays in the foreground
     * for the next test.
     */
    private final List<ActivityController<?>> m_screens = new ArrayList<>();
    private Application m_app;
    private CgmComponents m_components;
    private CgmPresentationExtension m_ext;
    /**
     * Time of the last reading; reading adds 300 before each new one, so the first reading is at
     * START + 300.
     */
    private long m_now = START;

    @Before
    public void setUp() throws Exception
    {
        // Each sound reports a 1000 ms duration and no preparation delay, so it opens at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> { m_soundsOpened.incrementAndGet(); return new ShadowMediaPlayer.MediaInfo(1000, 0); });
        m_app = RuntimeEnvironment.getApplication();
        // m_components is read by reflection because this test lives in another package.
        Field components = CgmApplication.class.getDeclaredField("m_components");
        components.setAccessible(true);
        m_components = (CgmComponents) components.get(m_app);
        m_ext = ActivitiesConnections.instance().getCgmPresentationExtension();
        AppClock.setFixedTimeSeconds(START);
        // the main looper is emptied between tests, so a volume restore an earlier test left pending is run now
        VolumeManipulator.remutePhoneImmediately();
        // Readings are only simulated after the transmitter id is set.
        m_ext.setTransmitterId(new DexTransmitterId("4AB123"));
    }

    @After
    public void tearDown() throws Exception
    {
        for (ActivityController<?> screen : m_screens) { screen.pause(); }
        // Resets the static alert state kept in ActivitiesConnections, which would otherwise carry
        // alerts into the next test.
        ActivitiesConnections.resetAlertsForTest();
        DatabaseCorruptionHandler.isAlertSettingsCorrupted = false;
        // isDatabaseCorrupted is not reachable from here, so it is cleared by reflection.
        Field fatal = DatabaseCorruptionHandler.class.getDeclaredField("isDatabaseCorrupted");
        fatal.setAccessible(true);
        fatal.set(null, false);
        AppClock.reset();
    }

    /** J15: with a screen open, an urgent low is a dialog with sound and vibration; OK acknowledges it. */
    @Test
    public void anAlertInTheForegroundIsADialogWithSoundAndVibration()
    {
        open(TrendActivity.class);
        // 50 is low enough to raise both the urgent low and the low alert, as the end of the test
        // shows.
        reading(50);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(m_app.getString(R.string.glucose_alert_title_urgent_low), text(dialog.findViewById(R.id.glucose_alert_title)));
        assertEquals("50", text(dialog.findViewById(R.id.glucose_alert_value)));
        // The vibrator ran for 1500 ms.
        assertEquals(1500, shadowOf((Vibrator) m_app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        AudioManager audio = (AudioManager) m_app.getSystemService(Context.AUDIO_SERVICE);
        // Audio focus is requested for an alarm with transient gain, and that focus is given up
        // once OK is pressed.
        assertEquals(AudioAttributes.USAGE_ALARM, shadowOf(audio).getLastAudioFocusRequest().audioFocusRequest.getAudioAttributes().getUsage());
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, shadowOf(audio).getLastAudioFocusRequest().audioFocusRequest.getFocusGain());
        // The sound opens on VolumeManipulator's own thread, so the count is read only after that
        // thread's looper has run.
        waitForSound();
        assertEquals(1, m_soundsOpened.get());
        // While a screen is open the alert is a dialog only, with no notification posted.
        assertNull(notification(NotificationType.UrgentLowGlucose.ordinal()));

        dialog.findViewById(R.id.actualPositive).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertNotNull(shadowOf(audio).getLastAbandonedAudioFocusRequest());
        // 50 also raised the low alert; it is shown once the urgent low is acknowledged
        assertEquals(AlertKind.UserSelectLowGlucose, alertsOnDisplay().next().getAlertKind());
        assertEquals(m_app.getString(R.string.glucose_alert_title_low), text(ShadowDialog.getLatestDialog().findViewById(R.id.glucose_alert_title)));
    }

    /** J15: an urgent low left alone alerts again at the next reading: its dialog is replaced and a muted phone made audible; OK mutes it again. The next alert, also in a call, is made audible as well. */
    @Test
    public void anUnacknowledgedUrgentLowRealertsLouder()
    {
        AudioManager audio = (AudioManager) m_app.getSystemService(Context.AUDIO_SERVICE);
        // The music stream starts muted, and the first alert leaves it muted.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        open(TrendActivity.class);
        reading(50);
        Dialog first = ShadowDialog.getLatestDialog();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // A second reading of 50 replaces the dialog and raises the volume to half the maximum by
        // integer division; a maximum of 15, for example, gives 7.
        reading(50);
        assertFalse(first.isShowing());
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(second.isShowing());
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        second.findViewById(R.id.actualPositive).performClick();
        // OK returns the stream to 0 at once.
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        idle();
        // the low alert shown next is acknowledged before its restore was due
        ShadowDialog.getLatestDialog().findViewById(R.id.actualPositive).performClick();
        // Posting the urgent low notification directly also makes the muted phone audible at half
        // volume.
        NotificationManager.sendNotification(NotificationType.UrgentLowGlucose, 1);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        NotificationManager.clearNotification(NotificationType.UrgentLowGlucose);
        // The phone is now in a call, and the next urgent low still raises the volume.
        audio.setMode(AudioManager.MODE_IN_CALL);
        NotificationManager.sendNotification(NotificationType.UrgentLowGlucose, 2);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /** J16: with no screen open, an alert is a notification whose actions reach the app. */
    @Test
    public void anAlertInTheBackgroundIsANotificationWithActions() throws Exception
    {
        // The screen is opened and then paused and stopped, so no screen is in the foreground when
        // the alert arrives.
        open(TrendActivity.class).pause().stop();
        reading(50);
        Notification urgentLow = notification(NotificationType.UrgentLowGlucose.ordinal());
        assertEquals(m_app.getString(R.string.alert_title_urgent_low), urgentLow.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(NotificationChannelManager.ALERTS_NOTIFICATION_CHANNEL, urgentLow.getChannelId());
        waitForSound();
        assertEquals(1, m_soundsOpened.get());
        // The first action of the urgent low acknowledges it; its notification goes away and the
        // low alert comes up next.
        urgentLow.actions[0].actionIntent.send();
        idle();
        assertNull(notification(NotificationType.UrgentLowGlucose.ordinal()));
        assertEquals(AlertKind.UserSelectLowGlucose, alertsOnDisplay().next().getAlertKind());

        Notification low = notification(NotificationType.LowGlucose.ordinal());
        // Dismissing the low notification through its delete intent removes it.
        low.deleteIntent.send();
        idle();
        assertNull(notification(NotificationType.LowGlucose.ordinal()));
        // Tapping the notification opens SplashActivity with INTERNALCHECK set to "true".
        low.contentIntent.send();
        idle();
        Intent tapped = shadowOf(m_app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), tapped.getComponent().getClassName());
        assertEquals("true", tapped.getStringExtra("INTERNALCHECK"));
        // an intent made for no alert kind opens the app too
        NotificationCallbackReceiver.getTapIntent(null).send();
        idle();
        assertEquals(SplashActivity.class.getName(), shadowOf(m_app).getNextStartedActivity().getComponent().getClassName());
        // Logging carbs from the low alert's intent records a Carbs user event in the span from
        // START to m_now + 1, and leaves no alert on display.
        NotificationCallbackReceiver.getLogCarbsIntent(DexAlertKind.UserSelectLowGlucose).send();
        idle();
        assertEquals(DexUserEventType.Carbs, m_ext.getUserEvents(new SystemTime(START), new SystemTime(m_now + 1)).get(0).getEventType());
        assertFalse(alertsOnDisplay().hasNext());

        NotificationManager.sendNotification(NotificationType.CalibrationRequired, 0);
        Notification calibration = notification(NotificationType.CalibrationRequired.ordinal());
        assertEquals(m_app.getString(R.string.notification_enter_bg), calibration.actions[1].title.toString());
        // The second action of the calibration notification, "enter BG", opens MeterEntryActivity
        // marked as launched from a notification.
        calibration.actions[1].actionIntent.send();
        idle();
        Intent meter = shadowOf(m_app).getNextStartedActivity();
        assertEquals(MeterEntryActivity.class.getName(), meter.getComponent().getClassName());
        assertTrue(meter.getBooleanExtra("LAUNCHED_FROM_NOTIFICATION", false));
    }

    /** J16: with the app's notifications turned off, only a critical alert is still posted. */
    @Test
    public void turnedOffNotificationsStillPostCriticalAlerts() throws Exception
    {
        open(TrendActivity.class).pause().stop();
        // The app's notifications are turned off before the reading arrives.
        shadowOf((android.app.NotificationManager) m_app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        reading(50);
        // The urgent low is still posted, since its action can be sent.
        notification(NotificationType.UrgentLowGlucose.ordinal()).actions[0].actionIntent.send();
        idle();
        assertEquals(AlertKind.UserSelectLowGlucose, alertsOnDisplay().next().getAlertKind());
        // The low alert reaches the display, yet no low notification is posted.
        assertNull(notification(NotificationType.LowGlucose.ordinal()));
    }

    /** J15/J16: an alert raised while no screen was open becomes its dialog, in place of the notification, when a screen opens. */
    @Test
    public void openingAScreenTurnsTheNotificationIntoADialog()
    {
        open(TrendActivity.class).pause().stop();
        reading(50);
        assertNotNull(notification(NotificationType.UrgentLowGlucose.ordinal()));
        // A newly resumed screen cancels the notification and shows the alert as a dialog instead.
        open(AlertsActivity.class);
        assertNull(notification(NotificationType.UrgentLowGlucose.ordinal()));
        assertEquals(m_app.getString(R.string.glucose_alert_title_urgent_low), text(ShadowDialog.getLatestDialog().findViewById(R.id.glucose_alert_title)));
    }

    /** J17: the quick-glance notification shows the reading; its settings screen turns it off. */
    @Test
    public void thePersistentNotificationShowsTheReadingUntilTurnedOff()
    {
        Activity screen = open(PersistentNotificationSettingsActivity.class).get();
        reading(120);
        Notification quickGlance = notification(PersistentNotificationBuilder.PERSISTENT_NOTIFICATION_ID);
        assertEquals(NotificationChannelManager.PERSISTENT_NOTIFICATION_CHANNEL, quickGlance.getChannelId());
        // The custom content view is inflated to read the value it shows.
        assertEquals("120", text(quickGlance.contentView.apply(m_app, null).findViewById(R.id.glucose_value)));
        reading(39);
        quickGlance = notification(PersistentNotificationBuilder.PERSISTENT_NOTIFICATION_ID);
        // At 39 the view shows the low text instead of digits.
        assertEquals(m_app.getString(R.string.glucose_alert_text_low), text(quickGlance.contentView.apply(m_app, null).findViewById(R.id.glucose_value)));

        // Turning the switch off saves false; the notification with the same id stays, titled "app
        // is running".
        screen.findViewById(R.id.persistent_notification_switch).performClick();
        assertFalse(m_ext.getKeyValues().getPersistentNotification());
        assertEquals(m_app.getString(R.string.app_is_running),
                notification(PersistentNotificationBuilder.PERSISTENT_NOTIFICATION_ID).extras.getString(Notification.EXTRA_TITLE));
    }

    /** J19: each row of the demo screen pops its alert's dialog. */
    @Test
    public void theDemoScreenShowsEachAlertDialog() throws Exception
    {
        ListView list = (ListView) open(DialogDemoActivity.class).get().findViewById(R.id.dialog_list);
        // One row per AlertDialogType, in enum order, since each row is fetched at its type's
        // ordinal.
        assertEquals(AlertDialogType.values().length, list.getAdapter().getCount());
        AlertDialogType[] types = { AlertDialogType.High, AlertDialogType.SensorExpirationSixHours };
        // Title string resources matching types by index.
        int[] titles = { R.string.glucose_alert_title_high, R.string.alert_message_sensor_expiration_6_hours };
        for (int i = 0; i < types.length; i++)
        {
            View row = list.getAdapter().getView(types[i].ordinal(), null, list);
            // Each row's text is its enum constant's name.
            assertEquals(types[i].name(), text(row));
            AppComponents.runAndJoin(row::performClick);
            idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The title can sit anywhere in the dialog, so all of the window's texts are searched.
            assertTrue(texts(dialog.getWindow().getDecorView()).contains(m_app.getString(titles[i])));
            dialog.findViewById(R.id.actualPositive).performClick();
            assertFalse(dialog.isShowing());
        }
    }

    /** J28: unreadable alert settings are a notification while no screen is open and a warning on the trend screen; its OK resets them. */
    @Test
    public void unreadableAlertSettingsAreResetFromTheWarning()
    {
        ActivityController<TrendActivity> trend = open(TrendActivity.class).pause();
        // Deleting the user alert record makes the next getAlertSettings find the settings
        // unreadable.
        m_components.getCgmDatabase().deleteUserAlertRecordForTesting();
        m_ext.getAlertSettings();
        idle();
        // While the screen is paused, the error is a notification.
        assertEquals(m_app.getString(R.string.alert_title_alert_settings_error),
                notification(NotificationType.AlertSettingsError.ordinal()).extras.getString(Notification.EXTRA_TITLE));
        trend.resume();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(texts(warning.getWindow().getDecorView()).contains(m_app.getString(R.string.alert_title_alert_settings_error)));
        warning.findViewById(R.id.actualPositive).performClick();
        // OK on the warning opens AlertsActivity.
        assertEquals(AlertsActivity.class.getName(), shadowOf(trend.get()).getNextStartedActivity().getComponent().getClassName());
        // Reading the settings again after OK clears the corruption flag.
        m_ext.getAlertSettings();
        assertFalse(DatabaseCorruptionHandler.isAlertSettingsCorrupted);
    }

    /** J28: an SQL error is a notification while no screen is open and the error dialog, without OK, when one opens. */
    @Test
    public void anSqlErrorIsANotificationThenADialog()
    {
        open(TrendActivity.class).pause().stop();
        // Raises a database corruption error while no screen is open.
        m_components.getCgmDatabase().realDatabaseCorruptionError();
        idle();
        Notification error = notification(NotificationType.SQLError.ordinal());
        assertEquals(m_app.getString(R.string.alert_title_sql_error), error.extras.getString(Notification.EXTRA_TITLE));
        // The SQL error notification has no actions.
        assertNull(error.actions);
        open(TrendActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(texts(dialog.getWindow().getDecorView()).contains(m_app.getString(R.string.alert_title_sql_error)));
        // The dialog has no OK button, so it cannot be dismissed.
        assertNull(dialog.findViewById(R.id.actualPositive));
    }

    private <T extends Activity> ActivityController<T> open(Class<T> screen)
    {
        // setup creates, starts and resumes the screen, and idle runs the work it posted.
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
        m_screens.add(controller);
        idle();
        return controller;
    }

    /** One reading five minutes after the last one, delivered as the transmitter sends it. */
    private void reading(int egv)
    {
        m_now += 300;
        AppClock.setFixedTimeSeconds(m_now);
        // Runs main-looper tasks due within the 300 s, such as a delayed volume restore, before
        // the reading arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
        ((SimulatedCommunicator) m_components.getTxMediator()).simulateConnectionSuccess(connect(m_now, START, egv, 6, 0));
        idle();
    }

    private Iterator<EvAlert> alertsOnDisplay()
    {
        return m_components.getAlertSystem().getAlertsCurrentlyOnDisplay().iterator();
    }

    private Notification notification(int id)
    {
        // Returns null when no notification with that id is posted.
        return shadowOf((android.app.NotificationManager) m_app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /** Waits for the sound thread of VolumeManipulator to play what it was given. */
    private static void waitForSound()
    {
        for (Thread thread : Thread.getAllStackTraces().keySet())
        {
            // Only VolumeManipulator's HandlerThread matches, found by its name; if that thread
            // does not exist, nothing runs.
            if (thread instanceof HandlerThread && thread.getName().equals(VolumeManipulator.class.getName()))
            { shadowOf(((HandlerThread) thread).getLooper()).idle(); }
        }
    }

    private static String texts(View view)
    {
        // Walks the tree depth first, appending each TextView's text followed by "|", so contains
        // can match any one text.
        StringBuilder texts = new StringBuilder(view instanceof TextView ? text(view) + "|" : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) { texts.append(texts(((ViewGroup) view).getChildAt(i))); }
        return texts.toString();
    }

    private static String text(View view)
    {
        // Throws ClassCastException for a view that is not a TextView.
        return ((TextView) view).getText().toString();
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
