/*
 * Drives the app-compatibility screen under Robolectric against the local server that
 * LocalServerApplication runs, and checks where each server answer leads. A supported answer
 * finishes the screen, starts the trend screen and moves the next check time into the future. An
 * unsupported answer keeps the screen open with the server's own message. No answer at all returns
 * to trend and leaves the next check time as it was.
 */
package com.fendaria.cgm.activities;

import static com.fendaria.cgm.activities.ScreenTesting.open;
import static com.fendaria.cgm.activities.ScreenTesting.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.fendaria.cgm.LocalServerApplication;
import com.fendaria.cgm.time.SystemTime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The app-compatibility screen on the real application against its local compatibility server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.fendaria.cgm.LocalServerApplication.class)
public class AppCompatabilityActivityTest
{
    @Before
    public void setUp() throws Exception
    {
        ScreenTesting.setUp();
    }

    /**
     * Shared check for the paths that leave the screen: it must be finishing, and the next intent
     * the shadow recorded must start TrendActivity with INTERNALCHECK set to the string "true",
     * not a boolean.
     */
    private static void assertBackToTheTrendScreen(AppCompatabilityActivity check)
    {
        assertTrue(check.isFinishing());
        Intent trend = shadowOf(check).getNextStartedActivity();
        assertEquals(TrendActivity.class.getName(), trend.getComponent().getClassName());
        assertEquals("true", trend.getStringExtra("INTERNALCHECK"));
    }

    @Test
    public void aSupportedPhoneGoesBackToTheTrendScreenAndAnUnsupportedOneShowsTheServersMessage() throws Throwable
    {
        assertBackToTheTrendScreen(open(AppCompatabilityActivity.class, null));
        assertEquals("ValidEnvironment", settings().getAppCompatabilityValidity());
        // The next check time is compared in seconds with the current time, so it must lie
        // strictly after now.
        assertTrue(settings().getNextAppCompatabilityCheck() > SystemTime.getCurrentSystemTime().getTimeInSeconds());

        // The server now reports this phone's model as unsupported, with the message the screen is
        // expected to show; the two null arguments are left unset.
        LocalServerApplication.s_server.setUnsupportedEnvironment(null, Build.MODEL, null, "This phone is not supported.");
        AppCompatabilityActivity check = open(AppCompatabilityActivity.class, null);
        TextView message = (TextView) check.findViewById(R.id.app_compat_message);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("This phone is not supported.", message.getText().toString());
        // The continue button is gone, so the user cannot move past an unsupported environment.
        assertEquals(View.GONE, check.findViewById(R.id.app_compat_continue).getVisibility());
        assertFalse(check.isFinishing());
        assertEquals("InvalidUnsupportedEnvironment", settings().getAppCompatabilityValidity());
    }

    @Test
    public void withoutAnAnswerTheTrendScreenComesBackAndChecksAgainNextTime() throws Throwable
    {
        // Read before the server stops, so the final assert proves that a failed request leaves
        // the next check time unchanged.
        long nextCheck = settings().getNextAppCompatabilityCheck();
        LocalServerApplication.s_server.stop();
        assertBackToTheTrendScreen(open(AppCompatabilityActivity.class, null));
        assertEquals(nextCheck, settings().getNextAppCompatabilityCheck());
    }
}
