/*
 * Two Robolectric tests of the real application from the manifest. The first checks, after
 * onCreate, that the components exist, that the activities' bridge holds the same share service,
 * that CgmService was started and an app-launch record logged; it then follows the splash to the
 * opt-in screen and checks no crash record was saved. The second sets stored settings step by step
 * and checks where the splash forwards after each. Both rely on nextScreen, which builds the
 * splash from the launch intent, idles the main looper and returns what the splash started.
 */
package com.fendaria.cgm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.fendaria.cgm.activities.ActivitiesConnections;
import com.fendaria.cgm.activities.InitialSetupWizardActivity;
import com.fendaria.cgm.activities.IntroActivity;
import com.fendaria.cgm.activities.OptInActivity;
import com.fendaria.cgm.activities.ScreenTesting;
import com.fendaria.cgm.activities.SplashActivity;
import com.fendaria.cgm.activities.TrendActivity;
import com.fendaria.cgm.component_provider.CgmService;
import com.fendaria.cgm.model.TechSupportLogRecord;
import com.fendaria.cgm.settings.SettingsStore;
import com.fendaria.cgm.tech_support_logger.TechSupportLogSubtype;
import com.fendaria.cgm.time.SystemTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start: the application from the manifest builds its components and the launcher
 * opens the first screen the stored state calls for.
 */
@RunWith(RobolectricTestRunner.class)
public class CgmApplicationTest
{
    @Test
    public void theStartBuildsTheComponentsAndOpensTheOptInOnAFreshInstall() throws Throwable
    {
        CgmApplication app = (CgmApplication) RuntimeEnvironment.getApplication();
        assertNotNull(app.m_components.getCgmProvider());
        assertNotNull(app.m_components.getAlertSystem());
        assertNotNull(app.m_components.getShareService());
        assertNotNull(app.m_components.getBulkDataService());
        assertNotNull(app.m_components.getAppCompatibilityService());
        ActivitiesConnections connections = ActivitiesConnections.instance();
        assertNotNull(connections.getCgmPresentationExtension());
        // The activities must get the very share component the application holds; a second
        // instance would fail this.
        assertEquals(app.m_components.getShareService(), connections.getShareComponent());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(CgmService.class.getName(), service.getComponent().getClassName());
        boolean launchLogged = false;
        // Records span SystemTime.Min to now, so no launch record is missed; the |= turns true
        // once any subtype matches AppLaunched and stays true.
        for (TechSupportLogRecord record : app.m_components.getCgmDal().getTechSupportRecords(SystemTime.Min, SystemTime.getCurrentSystemTime()))
        { launchLogged |= record.getActivitySubType().equals(TechSupportLogSubtype.AppLifeCycle_AppLaunched.toString()); }
        assertTrue(launchLogged);

        // The first foreground's work runs to its end: with no transmitter stored it saves no crash.
        Intent[] next = new Intent[1];
        ScreenTesting.act(() -> next[0] = nextScreen());
        assertEquals(OptInActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(app.m_components.getCgmDal().readCrashLogRecords(SystemTime.Min, SystemTime.getCurrentSystemTime()).isEmpty());
    }

    @Test
    public void theLauncherOpensTheScreenTheStoredStateCallsFor()
    {
        SettingsStore settings = ActivitiesConnections.instance().getCgmPresentationExtension().getKeyValues();
        // Each step adds one flag to the ones before, so the expected screen moves forward: opted
        // in alone gives intro, a username added gives the setup wizard, and a completed wizard
        // gives trend.
        settings.setUserOptedIn(true);
        assertEquals(IntroActivity.class.getName(), nextScreen().getComponent().getClassName());
        settings.setUsername("patuser1");
        assertEquals(InitialSetupWizardActivity.class.getName(), nextScreen().getComponent().getClassName());
        settings.setCompletedInitialSetupWizard(true);
        assertEquals(TrendActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    private static Intent nextScreen()
    {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Guards that the manifest's launcher is still the splash, since the helper builds
        // SplashActivity directly from this intent.
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // Runs the splash's posted work; the splash must then have finished itself, so its started
        // intent is where it forwarded.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }
}
