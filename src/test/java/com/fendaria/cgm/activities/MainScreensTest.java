/*
 * Walks the main screens of the app under Robolectric, building each activity with
 * Robolectric.buildActivity and following the intents it starts through next. The fields hold the
 * application, the presentation extension from ActivitiesConnections and its settings store, so
 * each test checks stored state there after every step. The main looper is idled explicitly after
 * clicks, and finishTasks waits for queued AsyncTask work such as the login request. Permissions,
 * Bluetooth and the camera are driven through their shadows. Barcode scans are fed as synthesized
 * Code 39 frames, either straight into a detector or as camera preview bytes.
 */
package com.fendaria.cgm.activities;

import static android.Manifest.permission.ACCESS_BACKGROUND_LOCATION;
import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.fendaria.cgm.LocalServerApplication;
import com.fendaria.cgm.activities.NonInitialSetupWizardActivity.SetupWizardScreenNames;
import com.fendaria.cgm.activities.event_entry.EventEntryActivity;
import com.fendaria.cgm.activities.event_entry.InsulinEntryActivity;
import com.fendaria.cgm.presentation_supplement.CgmPresentationExtension;
import com.fendaria.cgm.presentation_supplement.model.DexUserEvent;
import com.fendaria.cgm.presentation_supplement.model.enums.DexUserEventSubType;
import com.fendaria.cgm.presentation_supplement.model.enums.DexUserEventType;
import com.fendaria.cgm.settings.SettingsStore;
import com.fendaria.cgm.time.SystemTime;
import com.google.android.gms.vision.Frame;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;

/**
 * The main screens from the app's own start: onboarding, the permission check, what's new, the
 * setup wizard from Help, the transmitter serial number typed or scanned, and event entry.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApplication.class)
public class MainScreensTest
{
    private final Application m_app = RuntimeEnvironment.getApplication();
    private final CgmPresentationExtension m_ext = ActivitiesConnections.instance().getCgmPresentationExtension();
    /**
     * The store is taken from the same extension the screens use, so values the screens save can
     * be read here.
     */
    private final SettingsStore m_settings = m_ext.getKeyValues();

    @Test
    public void onboardingLeadsFromOptInThroughLoginAndTheFirstWizardToTrend() throws Exception
    {
        // Location is granted up front, since trend without it detours to the permission check, as
        // the second test shows.
        grantLocation();
        OptInActivity optIn = Robolectric.buildActivity(OptInActivity.class).setup().get();
        optIn.findViewById(R.id.opt_in_agree).performClick();
        // The first tap, with the box still unchecked, starts nothing; agreeing needs the
        // checkbox.
        assertNull(shadowOf(optIn).getNextStartedActivity());
        ((CheckBox) optIn.findViewById(R.id.opt_in_checkbox)).setChecked(true);
        optIn.findViewById(R.id.opt_in_agree).performClick();
        assertTrue(m_settings.hasUserOptedIn());
        IntroActivity intro = next(optIn, IntroActivity.class);
        intro.findViewById(R.id.actualPositive).performClick();
        LoginActivity login = next(intro, LoginActivity.class);
        logIn(login, LocalServerApplication.ACCOUNT, LocalServerApplication.PASSWORD);
        assertTrue(ActivitiesConnections.instance().getShareComponent().isUserLoggedIn());
        // Advances the main looper's clock five seconds, so anything the login screen posted with
        // a delay runs before the next screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        InitialSetupWizardActivity wizard = next(login, InitialSetupWizardActivity.class);
        // Lets the wizard's background work finish, so the legal page has been loaded before its
        // URL is checked.
        finishTasks();
        WebView legal = (WebView) wizard.findViewById(R.id.legal_webview);
        assertTrue(shadowOf(legal).getLastLoadedUrl().startsWith(LocalServerApplication.s_server.getUrl() + "/website/legal/"));
        // A link to another site opens in the browser, away from the page's script interface.
        assertTrue(shadowOf(legal).getWebViewClient().shouldOverrideUrlLoading(legal, "https://example.org/"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(wizard).getNextStartedActivity().getAction());
        ((JavascriptObject) shadowOf(legal).getJavascriptInterface("fendariaAndroid")).agree();
        // Idling runs any main-thread work that the page's agree call queued, before the stored
        // acceptance is checked.
        idle();
        assertTrue(m_settings.hasAcceptedLegalAgreements());
        // Four positive taps lead to the low alert screen, as the layout assertion confirms.
        positive(wizard, 4);
        assertEquals(R.layout.setup_wizard_7_low_alert, wizard.m_insertedLayout);
        ((SetupWizardFragment) wizard.m_currentSetupWizardFragment).m_numberPicker.setValue(2);
        // The picker is set to 2 before two more taps; the stored thresholds then read 70 low and
        // 200 high.
        positive(wizard, 2);
        assertEquals(70, m_ext.getAlertSettings().getUserLow().getThreshold());
        assertEquals(200, m_ext.getAlertSettings().getUserHigh().getThreshold());
        positive(wizard, 3);
        assertEquals(R.layout.setup_wizard_16_enter_sn, wizard.m_insertedLayout);
        // Scanning first asks for the camera permission; the camera does not start until the
        // answer comes back.
        wizard.onClickScanBarcode(null);
        idle();
        // The user allows the camera; the system hands the answer to the wizard with the code it asked with.
        PermissionsRequest asked = shadowOf(wizard).getLastRequestedPermission();
        assertArrayEquals(new String[]{CAMERA}, asked.requestedPermissions);
        shadowOf(m_app).grantPermissions(CAMERA);
        // The answer goes back with the request code the wizard used; only then does the camera
        // start previewing.
        wizard.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Camera camera = ((BarcodeSetupWizardFragment) wizard.m_currentSetupWizardFragment).m_cameraFeed.m_camera;
        assertTrue(shadowOf(camera).isPreviewing());
        // The synthesized label goes through the real preview path: previewBytes sets the preview
        // size and the callback hands the bytes on for detection.
        shadowOf(camera).invokePreviewCallback(previewBytes(camera, code39("0108901234567890214GH123172601")));
        idle();
        // The scanned label yields the transmitter id "4GH123", and the wizard moves on to the
        // Bluetooth screen.
        assertEquals("4GH123", m_ext.getTransmitterInfo().getTransmitterId().toString());
        assertEquals(SetupWizardScreenNames.TRANSMITTER_BLUETOOTH, wizard.m_currentScreen);
        positive(wizard, 1);
        // With the adapter already on, the tap plus two seconds of looper time reaches the sensor
        // video screen.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        wizard.onClickTurnOnBluetooth(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(SetupWizardScreenNames.SENSOR_VIDEO, wizard.m_currentScreen);
        wizard.onClickSkipVideo(null);
        // Skipping the video marks the initial wizard as completed and opens trend.
        assertTrue(m_settings.hasCompletedInitialSetupWizard());
        next(wizard, TrendActivity.class);
    }

    @Test
    public void trendWithoutLocationPermissionOpensThePermissionCheckUntilItIsGranted()
    {
        // No location is granted in this test, so trend starts the permission check as soon as it
        // is set up.
        TrendActivity trend = Robolectric.buildActivity(TrendActivity.class).setup().get();
        Intent intent = shadowOf(trend).getNextStartedActivity();
        assertEquals(PermissionCheckActivity.class.getName(), intent.getComponent().getClassName());
        // The controller is kept so that the same screen can be paused and resumed later.
        ActivityController<PermissionCheckActivity> controller = Robolectric.buildActivity(PermissionCheckActivity.class, intent).setup();
        PermissionCheckActivity check = controller.get();
        check.findViewById(R.id.actualPositive).performClick();
        String[] asked = shadowOf(check).getLastRequestedPermission().requestedPermissions;
        assertEquals(ACCESS_COARSE_LOCATION, asked[0]);
        // Both permissions are denied; the screen records never-ask-again and stays open.
        check.onRequestPermissionsResult(99, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(m_settings.hasSelectedNeverAskAgainLocation());
        assertFalse(check.isFinishing());

        // Refused for good: the next tap offers the app's settings page instead of asking again.
        check.findViewById(R.id.actualPositive).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.actualPositive).performClick();
        // The dialog's positive button opens the app's details page in the system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(check).getNextStartedActivity().getAction());
        grantLocation();
        // Returning from settings with the permission granted, through a pause and then a resume,
        // finishes the check.
        controller.pause().resume();
        assertTrue(check.isFinishing());
    }

    @Test
    public void whatsNewOpensFromTrendAfterAnUpdateAndClosingItRecordsTheVersion()
    {
        grantLocation();
        // Setting lastUpdateTime on the package info makes the app look freshly updated, so trend
        // opens what's new.
        shadowOf(m_app.getPackageManager()).getInternalMutablePackageInfo(m_app.getPackageName()).lastUpdateTime = 1;
        TrendActivity trend = Robolectric.buildActivity(TrendActivity.class).setup().get();
        WhatsNewActivity whatsNew = next(trend, WhatsNewActivity.class);
        assertEquals(1, whatsNew.getSupportFragmentManager().getFragments().size());
        ((android.widget.Toolbar) whatsNew.findViewById(R.id.toolbar_whats_new)).getChildAt(0).performClick();
        // The toolbar's first child, clicked above, closes the screen; the completed version then
        // reads 0.
        assertTrue(whatsNew.isFinishing());
        assertEquals(0, m_settings.getWhatsNewVersionCompleted());
        // A second trend, with the version recorded, starts nothing.
        assertNull(shadowOf(Robolectric.buildActivity(TrendActivity.class).setup().get()).getNextStartedActivity());
    }

    @Test
    public void afterAnUpdateALegalCheckThatFailsIsLeftForTheNextResume() throws Throwable
    {
        grantLocation();
        // An older last known version marks an update; because the legal check fails, the stored
        // version stays "0.9", so the check runs again on a later resume.
        m_settings.setLastKnownAppVersion("0.9");
        ScreenTesting.open(TrendActivity.class, null);
        assertEquals("0.9", m_settings.getLastKnownAppVersion());
    }

    @Test
    public void theWizardFromHelpTurnsBluetoothOnAndEndsWithTheVideo()
    {
        grantLocation();
        // Bluetooth is off, so the wizard has to ask the system to turn it on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        help.findViewById(R.id.help_setup_wizard).performClick();
        NonInitialSetupWizardActivity wizard = next(help, NonInitialSetupWizardActivity.class);
        positive(wizard, 4);
        // Four taps from the start of the Help wizard reach the sound settings screen.
        assertEquals(SetupWizardScreenNames.SOUND_SETTINGS, wizard.m_currentScreen);
        // Back after skipping a screen shows the screen skipped over.
        wizard.onSkipNextFragment(null);
        idle();
        wizard.onBackPressed();
        idle();
        // The shown fragment is identified by its SCREEN_NAME argument, which carries the wizard's
        // name as a prefix.
        assertEquals("NonInitialSetupWizard." + SetupWizardScreenNames.SOUND_SETTINGS_EXCEPTIONS,
                wizard.getSupportFragmentManager().findFragmentById(R.id.startup_wizard_fragment_container).getArguments().getString("SCREEN_NAME"));
        positive(wizard, 3);
        assertEquals(SetupWizardScreenNames.BLUETOOTH_ON, wizard.m_currentScreen);
        wizard.onClickTurnOnBluetooth(null);
        // The enable request is started for a result, so each answer is delivered through
        // receiveResult.
        Intent enable = shadowOf(wizard).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        // Declined at first, the button asks again.
        shadowOf(wizard).receiveResult(enable, Activity.RESULT_CANCELED, null);
        // Looper time lets the cancelled result settle before the button is tapped again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        wizard.onClickTurnOnBluetooth(null);
        enable = shadowOf(wizard).getNextStartedActivityForResult().intent;
        shadowOf(wizard).receiveResult(enable, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Only the accepted result moves the wizard on to the video screen.
        assertEquals(SetupWizardScreenNames.SENSOR_VIDEO, wizard.m_currentScreen);

        wizard.onClickStartVideo(null);
        Intent video = shadowOf(wizard).getNextStartedActivityForResult().intent;
        assertEquals(VideoViewActivity.class.getName(), video.getComponent().getClassName());
        // The video returning OK completes the wizard and opens trend.
        shadowOf(wizard).receiveResult(video, Activity.RESULT_OK, null);
        assertTrue(m_settings.hasCompletedInitialSetupWizard());
        next(wizard, TrendActivity.class);
    }

    @Test
    public void theTransmitterSerialNumberIsScannedFromTheBoxOrTyped()
    {
        // On the choice screen, positive leads to scanning and negative to typing the serial
        // number.
        TransmitterSnScanActivity choice = Robolectric.buildActivity(TransmitterSnScanActivity.class).setup().get();
        choice.findViewById(R.id.actualPositive).performClick();
        Intent scanIntent = shadowOf(choice).getNextStartedActivityForResult().intent;
        ScanBarcodeActivity scan = Robolectric.buildActivity(ScanBarcodeActivity.class, scanIntent).setup().get();
        // The frame goes straight to the scan screen's detector, skipping the camera; idling
        // delivers the detection, which finishes the screen.
        scan.m_detector.receiveFrame(code39("0108901234567890214EF890172601"));
        idle();
        assertTrue(scan.isFinishing());
        // The scanner's result code and intent are handed back to the choice screen, as the system
        // would do.
        shadowOf(choice).receiveResult(scanIntent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        assertEquals("4EF890", m_ext.getTransmitterInfo().getTransmitterId().toString());
        next(choice, TrendActivity.class);

        // The same choice screen is still open, and its negative button opens typed entry.
        choice.findViewById(R.id.actualNegative).performClick();
        TransmitterSnEntryActivity entry = next(choice, TransmitterSnEntryActivity.class);
        ((EditText) entry.findViewById(R.id.transmitter_sn_entry)).setText("4cd567");
        entry.findViewById(R.id.actualPositive).performClick();
        // A lowercase entry is stored in uppercase.
        assertEquals("4CD567", m_ext.getTransmitterInfo().getTransmitterId().toString());
        next(entry, TrendActivity.class);
    }

    @Test
    public void carbsExerciseAndInsulinAreStoredAsEvents()
    {
        EventEntryActivity events = Robolectric.buildActivity(EventEntryActivity.class).setup().get();
        ((NumberPicker) events.findViewById(R.id.event_carbs_picker)).setValue(45);
        events.findViewById(R.id.actualPositive).performClick();
        // A carbs value of 45 is saved on confirm, and the screen finishes.
        assertTrue(events.isFinishing());

        // Exercise is capped at four hours: at the maximum the minutes picker is off and not added.
        events = Robolectric.buildActivity(EventEntryActivity.class).setup().get();
        events.findViewById(R.id.event_type_exercise).performClick();
        events.findViewById(R.id.event_exercise_heavy).performClick();
        NumberPicker hours = (NumberPicker) events.findViewById(R.id.event_exercise_hours);
        hours.setValue(4);
        // Setting the value in code does not notify the listener, so the change from 0 to 4 is
        // reported by hand.
        shadowOf(hours).getOnValueChangeListener().onValueChange(hours, 0, 4);
        assertFalse(events.findViewById(R.id.event_exercise_minutes).isEnabled());
        events.findViewById(R.id.actualPositive).performClick();

        events = Robolectric.buildActivity(EventEntryActivity.class).setup().get();
        events.onClickInsulin(null);
        InsulinEntryActivity insulin = next(events, InsulinEntryActivity.class);
        ((NumberPicker) insulin.findViewById(R.id.insulin_units_picker)).setValue(6);
        insulin.findViewById(R.id.actualPositive).performClick();

        // Events are read from the earliest time up to one second past now, so all three just
        // stored are included, in the order they were saved.
        List<DexUserEvent> stored = m_ext.getUserEvents(SystemTime.Min, new SystemTime(SystemTime.getCurrentSystemTime().getTimeInSeconds() + 1));
        assertEquals(3, stored.size());
        assertEvent(stored.get(0), DexUserEventType.Carbs, DexUserEventSubType.EventSubTypeNone, 45);
        // Four hours of exercise are stored as 240 minutes.
        assertEvent(stored.get(1), DexUserEventType.Exercise, DexUserEventSubType.ExerciseSubTypeHeavy, 240);
        assertEvent(stored.get(2), DexUserEventType.Insulin, DexUserEventSubType.EventSubTypeNone, 6);
    }

    @Test
    public void aBadSerialNumberIsRefusedWithItsReasonAndNotStored()
    {
        TransmitterSnEntryActivity entry = Robolectric.buildActivity(TransmitterSnEntryActivity.class).setup().get();
        // The current id is kept to prove that none of the bad entries replaced it.
        String before = m_ext.getTransmitterInfo().getTransmitterId().toString();
        // Each case pairs an entry with the message its dialog must contain: wrong length, wrong
        // first character, an invalid character and an incompatible transmitter.
        String[][] cases = {
                {"4AB12", m_app.getString(R.string.dialog_transmitter_sn_6_chars_text)},
                {"0AB123", m_app.getString(R.string.dialog_transmitter_sn_first_char_text)},
                {"4AB-23", m_app.getString(R.string.dialog_transmitter_sn_invalid_char_text)},
                {"1AB123", m_app.getString(R.string.alert_message_transmitter_compatibility)}};
        for (String[] c : cases)
        {
            ((EditText) entry.findViewById(R.id.transmitter_sn_entry)).setText(c[0]);
            entry.findViewById(R.id.actualPositive).performClick();
            idle();
            // The entry is passed as the assert message, so a failure names the case that broke.
            assertTrue(c[0], ShadowView.innerText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(c[1]));
        }
        assertEquals(before, m_ext.getTransmitterInfo().getTransmitterId().toString());
        assertNull(shadowOf(entry).getNextStartedActivity());
    }

    @Test
    public void aLoginTheServerOrTheLocalCheckRefusesShowsWhyAndLetsTheUserTryAgain() throws Exception
    {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A wrong password, then a username the app rejects; each must show its own error dialog.
        logIn(login, LocalServerApplication.ACCOUNT, "wrong");
        assertDialogShows(R.string.dex_login_screen_error_invalid_password);
        logIn(login, "ab", LocalServerApplication.PASSWORD);
        assertDialogShows(R.string.dex_login_screen_error_nonexistent_username);
        // After both failures the static logging-in flag is clear, nobody is logged in and the
        // button is enabled again, so the user can retry.
        assertFalse(LoginActivity.m_loggingIn);
        assertFalse(ActivitiesConnections.instance().getShareComponent().isUserLoggedIn());
        assertTrue(login.findViewById(R.id.login_dual_button).isEnabled());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    private void assertDialogShows(int text)
    {
        // Gathers all the text in the latest dialog's window and checks that the resource string
        // appears in it.
        assertTrue(ShadowView.innerText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(m_app.getString(text)));
    }

    private static void assertEvent(DexUserEvent event, DexUserEventType type, DexUserEventSubType subType, int value)
    {
        assertEquals(type, event.getEventType());
        assertEquals(subType, event.getEventSubType());
        assertEquals(value, event.getEventValue());
    }

    private void grantLocation()
    {
        // All three location permissions are granted on the application's shadow, so every screen
        // sees them.
        shadowOf(m_app).grantPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION, ACCESS_BACKGROUND_LOCATION);
    }

    private static void logIn(LoginActivity login, String username, String password) throws Exception
    {
        ((EditText) login.findViewById(R.id.login_username_field)).setText(username);
        ((EditText) login.findViewById(R.id.login_password_field)).setText(password);
        login.findViewById(R.id.actualPositive).performClick();
        // Waits for the login request and delivers its result before the caller checks anything.
        finishTasks();
    }

    private static void positive(NonInitialSetupWizardActivity wizard, int times)
    {
        // Each tap is followed by idling, so the next fragment is in place before the next tap.
        for (int i = 0; i < times; i++) { wizard.onClickPositive(null); idle(); }
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the AsyncTasks started so far (they run one after another), then delivers their results. */
    private static void finishTasks() throws Exception
    {
        // A no-op task queued on the serial executor runs only after every task queued before it,
        // so get returns once they are done; idling then delivers their results on the main
        // looper.
        FutureTask<Void> last = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(last);
        last.get();
        idle();
    }

    /** The screen that the given one started, opened with the intent it was started with. */
    private static <T extends Activity> T next(Activity from, Class<T> screen)
    {
        // Asserts which screen was started before building it, so a wrong hop fails here rather
        // than later.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The frame as the camera's NV21 preview bytes, the camera set to the frame's size. */
    private static byte[] previewBytes(Camera camera, Frame frame)
    {
        // The preview size is set to the frame's size, so the callback's bytes are read with the
        // right width and height.
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(frame.getMetadata().getWidth(), frame.getMetadata().getHeight());
        camera.setParameters(parameters);
        byte[] luminance = frame.getGrayscaleImageData().array();
        // NV21 holds one luminance byte per pixel followed by half as many chroma bytes, so a
        // 100-pixel image needs 150 bytes.
        byte[] nv21 = Arrays.copyOf(luminance, luminance.length * 3 / 2);
        // Chroma set to 128 is neutral, so the preview shows the same grey levels as the frame's
        // luminance.
        Arrays.fill(nv21, luminance.length, nv21.length, (byte) 128);
        return nv21;
    }

    /**
     * The characters are listed in the same order as the BARS entries, so indexOf selects each
     * character's pattern.
     */
    private static final String CODE39 = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%*";
    /**
     * In each entry, bits 8 down to 0 describe the nine elements of one character, and a set bit
     * makes that element wide.
     */
    private static final int[] BARS = {0x034, 0x121, 0x061, 0x160, 0x031, 0x130, 0x070, 0x025, 0x124, 0x064, 0x109, 0x049,
            0x148, 0x019, 0x118, 0x058, 0x00D, 0x10C, 0x04C, 0x01C, 0x103, 0x043, 0x142, 0x013, 0x112, 0x052, 0x007, 0x106,
            0x046, 0x016, 0x181, 0x0C1, 0x1C0, 0x091, 0x190, 0x0D0, 0x085, 0x184, 0x0C4, 0x0A8, 0x0A2, 0x08A, 0x02A, 0x094};

    /** A camera frame of a box label: the value as a Code 39 barcode (wide bars 3x narrow). */
    private static Frame code39(String value)
    {
        // The asterisks add the start and stop characters around the value.
        String text = "*" + value + "*";
        // 32 pixels per character holds nine elements with three wide (3×6 + 6×2 = 30) plus the
        // 2-pixel gap; the extra 40 pixels give a 20-pixel margin on each side, matching x
        // starting at 20.
        Bitmap bitmap = Bitmap.createBitmap(text.length() * 32 + 40, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        int x = 20;
        for (char c : text.toCharArray())
        {
            for (int i = 0; i < 9; i++)
            {
                // Element i reads bit 8−i of the character's entry: a set bit makes it 6 pixels
                // wide, a clear bit 2 pixels.
                int width = ((BARS[CODE39.indexOf(c)] >> (8 - i)) & 1) == 1 ? 6 : 2;
                // Only even elements are painted black as bars; odd elements stay white from the
                // erase, but x still advances past them.
                for (int dx = 0; i % 2 == 0 && dx < width; dx++) { for (int y = 0; y < 60; y++) { bitmap.setPixel(x + dx, y, Color.BLACK); } }
                x += width;
            }
            // A narrow 2-pixel white gap separates one character from the next.
            x += 2;
        }
        // Wraps the bitmap as a vision Frame, which can go straight to a detector or through
        // previewBytes to the camera.
        return new Frame.Builder().setBitmap(bitmap).build();
    }
}
