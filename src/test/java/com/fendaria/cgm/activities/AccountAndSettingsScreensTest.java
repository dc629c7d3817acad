/*
 * Robolectric tests of the account, settings and logs screens and the password-changed notice, run
 * on LocalServerApplication with ScreenTesting's static helpers. Every test starts logged in. It
 * then checks each change in two places: on the screen, and in the values read back through
 * shareServer() and settings(). A picture change crosses three activity results in turn: pick or
 * capture, crop, and save. The test supplies each result itself with shadowOf(...).receiveResult.
 */
package com.fendaria.cgm.activities;

import static com.fendaria.cgm.activities.ScreenTesting.act;
import static com.fendaria.cgm.activities.ScreenTesting.editRow;
import static com.fendaria.cgm.activities.ScreenTesting.installHandler;
import static com.fendaria.cgm.activities.ScreenTesting.login;
import static com.fendaria.cgm.activities.ScreenTesting.open;
import static com.fendaria.cgm.activities.ScreenTesting.settings;
import static com.fendaria.cgm.activities.ScreenTesting.shareServer;
import static com.fendaria.cgm.activities.ScreenTesting.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.fendaria.cgm.logging.AppLog;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/**
 * The account screen, the password-changed notice, the settings screen and the logs screen on
 * the real application against its local share server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.fendaria.cgm.LocalServerApplication.class)
public class AccountAndSettingsScreensTest
{
    @Before
    public void setUp() throws Throwable
    {
        // ScreenTesting is prepared before login, so every test starts with a logged-in account.
        ScreenTesting.setUp();
        login();
    }

    private static File png(File file) throws Exception
    {
        // The stream closes before the file is returned, so the PNG is complete when the screen
        // reads it.
        try (FileOutputStream out = new FileOutputStream(file))
        {
            // A blank 300 by 300 ARGB bitmap is enough to serve as both the picked and the cropped
            // picture.
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void choosePicture(AccountEditActivity account, int source)
    {
        // Clicking the picture opens a source dialog; item 1 leads to a picked file and item 0 to
        // the camera, as the tests below show.
        account.findViewById(R.id.account_imageView).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(source);
    }

    @Test
    public void theNameAddressAndCroppedPictureAreSavedOnTheServer() throws Throwable
    {
        AccountEditActivity account = open(AccountEditActivity.class, null);
        // The semicolon in "Pat;Smith" is dropped, giving "PatSmith" both on the server and in
        // settings.
        editRow(account.findViewById(R.id.user_name_editText), "Pat;Smith");
        assertEquals("Name saved", toast());
        assertEquals("PatSmith", shareServer().ReadPublisherAccountDisplayName());
        assertEquals("PatSmith", settings().getUserDisplayName());
        editRow(account.findViewById(R.id.user_email_editText), "pat.smith@example.com");
        assertEquals("E-mail address saved", toast());
        assertEquals("pat.smith@example.com", shareServer().ReadPublisherAccountEmail());

        choosePicture(account, 1);
        IntentForResult pick = shadowOf(account).getNextStartedActivityForResult();
        File picked = png(new File(account.getCacheDir(), "picked.png"));
        // Answers the pick request with the written file's URI, which makes the screen start a
        // crop request.
        shadowOf(account).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        IntentForResult crop = shadowOf(account).getNextStartedActivityForResult();
        assertEquals(Crop.REQUEST_CROP, crop.requestCode);
        // The test writes the cropped PNG at the crop request's EXTRA_OUTPUT path, as the crop
        // screen would.
        File cropped = png(new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        // The crop result goes through act because saving the picture reaches the server.
        act(() -> shadowOf(account).receiveResult(crop.intent, Activity.RESULT_OK, new Intent()));
        assertEquals("Picture saved", toast());
        // The server's picture must equal the local avatar, the avatar must be non-empty, and the
        // crop output file must be deleted afterwards.
        assertArrayEquals(settings().getUserAvatar(), shareServer().ReadPublisherAccountImage());
        assertTrue(settings().getUserAvatar().length > 0);
        assertFalse(cropped.exists());
    }

    @Test
    public void anAddressTheServerRefusesIsNotKeptAndTheCameraWaitsForItsPermission() throws Throwable
    {
        // The stored address before the edit, which must survive the refusal everywhere.
        String address = settings().getUserEmail();
        AccountEditActivity account = open(AccountEditActivity.class, null);
        editRow(account.findViewById(R.id.user_email_editText), "not an address");
        assertEquals("The e-mail address is not valid.", toast());
        assertEquals(address, settings().getUserEmail());
        assertEquals(address, shareServer().ReadPublisherAccountEmail());
        // The row's edit text is set back to the old address as well.
        assertEquals(address, ((EditText) account.findViewById(R.id.user_email_editText).findViewById(R.id.dex_list_edit_text)).getText().toString());

        choosePicture(account, 0);
        // Without camera permission, choosing the camera only starts the permission request, for
        // CAMERA alone.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(account).getNextStartedActivityForResult().intent.getAction());
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, shadowOf(account).getLastRequestedPermission().requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Once permission is granted and a handler for image capture is installed, the same choice
        // starts the capture with request code 0.
        installHandler(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        choosePicture(account, 0);
        IntentForResult capture = shadowOf(account).getNextStartedActivityForResult();
        assertEquals(0, capture.requestCode);
        assertEquals("content://com.fendaria.cgm.region1.mgdl.provider/external_cache/tempImg.png",
                capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString());
        // The screen is made anew while the camera is in front; the photo is still cropped.
        Bundle state = new Bundle();
        // Saves the screen's state and builds a new screen from it, as happens when the system
        // recreates the activity while the camera is in front.
        new Instrumentation().callActivityOnSaveInstanceState(account, state);
        AccountEditActivity recreated = Robolectric.buildActivity(AccountEditActivity.class).setup(state).get();
        // The camera result carries no data intent; the recreated screen must still know the
        // output URI.
        shadowOf(recreated).receiveResult(capture.intent, Activity.RESULT_OK, null);
        // The crop request started by the recreated screen reads the same URI that the capture
        // wrote to.
        assertEquals(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT),
                shadowOf(recreated).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
    }

    @Test
    public void aPasswordTheBulkDataServerRefusesBringsTheNoticeToTrendUntilOkInTheForeground() throws Throwable
    {
        // Location permissions, including background, plus the opt-in, are granted before
        // TrendActivity is set up.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        settings().setUserOptedIn(true);
        // The account's password was changed elsewhere: the server refuses the stored one.
        settings().setPassword("Changed99");
        List<ActivityController<TrendActivity>> trend = new ArrayList<>();
        // The controller is kept in a list because the lambda passed to act cannot assign to a
        // local variable.
        act(() -> trend.add(Robolectric.buildActivity(TrendActivity.class).setup()));
        // The refused sign-in during setup has already set the flag.
        assertTrue(settings().hasUsersPasswordChanged());

        act(() -> trend.get(0).pause().resume());
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        // OK pressed while the screen is paused leaves the flag set.
        trend.get(0).pause();
        notice.findViewById(R.id.actualPositive).performClick();
        assertTrue(settings().hasUsersPasswordChanged());

        // After resuming, the notice is shown again, and OK pressed in the foreground clears the
        // flag.
        trend.get(0).resume();
        ShadowDialog.getLatestDialog().findViewById(R.id.actualPositive).performClick();
        assertFalse(settings().hasUsersPasswordChanged());
        // Another pause and resume shows no further dialog, since the count of shown dialogs stays
        // the same.
        int shown = ShadowDialog.getShownDialogs().size();
        trend.get(0).pause().resume();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void theGraphHeightIsChosenAndUploadedAndTheLogsScreenShowsTheAppLog() throws Throwable
    {
        SettingsActivity screen = open(SettingsActivity.class, null);
        // The value text of the graph height row, which shows "400 mg/dL" before any choice.
        TextView height = (TextView) screen.findViewById(R.id.settings_graph_height).findViewById(R.id.dex_list_end_text);
        assertEquals("400 mg/dL", height.getText().toString());
        screen.findViewById(R.id.settings_graph_height).performClick();
        // Item 2 is 300; the choice is saved locally, shown in the row, and stored on the server
        // as the named value "GraphHeight".
        act(() -> shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2));
        assertEquals(300, settings().getGraphHeight());
        assertEquals("300 mg/dL", height.getText().toString());
        assertEquals("300", shareServer().ReadNamedValue("GraphHeight"));
        screen.findViewById(R.id.settings_account).performClick();
        // The account row opens AccountEditActivity.
        assertEquals(AccountEditActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        act(() -> AppLog.i("Settings", "graph height chosen"));
        LogsActivity logs = open(LogsActivity.class, null);
        // The logs screen shows the entry as the tag, a colon and the message.
        assertTrue(((TextView) logs.findViewById(R.id.logs_text)).getText().toString().contains("Settings: graph height chosen"));
    }
}
