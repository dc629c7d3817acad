/*
 * Tests the components that AppComponents builds against a local server: the foreground service
 * and its heartbeat, share login and upload through the share mock, app compatibility answers,
 * bulk-data posts and crash logs. The clock is fixed at START before each build and reset
 * afterwards. Readings go through the simulator, with display and transmitter times derived from
 * START.
 */
package com.fendaria.cgm.component_provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.os.SystemClock;

import com.fendaria.cgm.CrashLogHandler;
import com.fendaria.cgm.appcompatability.exceptions.AppCompatabilityException;
import com.fendaria.cgm.calibration.SimulatedTransmitter;
import com.fendaria.cgm.model.AppRuntimeInfo;
import com.fendaria.cgm.model.CrashLog;
import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.share.webservice.jsonobjects.ServerEGV;
import com.fendaria.cgm.share.ShareService;
import com.fendaria.cgm.time.AppClock;
import com.fendaria.cgm.time.SystemTime;

import localserver.BulkDataHandler;
import localserver.LocalServer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The components as CgmComponentBuilder builds them for the application, against the local
 * server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CgmComponentsTest
{
    private static final String ACCOUNT = "pat@example.com";
    private static final String PASSWORD = "Secret-42";
    /** An hour ago by the server's clock, so that the readings of the next minutes are not in its future. */
    private static final long START = System.currentTimeMillis() / 1000 - 3600;

    private LocalServer m_server;
    private AppComponents m_app;

    @Before
    public void setUp() throws Exception
    {
        AppClock.setFixedTimeSeconds(START);
        m_server = LocalServer.start(0, ACCOUNT, PASSWORD);
        m_app = new AppComponents(RuntimeEnvironment.getApplication(), m_server);
    }

    @After
    public void tearDown()
    {
        m_server.stop();
        AppClock.reset();
    }

    private void readingFromTheTransmitter(long time, int egv)
    {
        // The clock moves to the reading's time before the connection, so the reading and any
        // upload of it carry that time.
        AppClock.setFixedTimeSeconds(time);
        m_app.m_simulator.simulateConnectionSuccess(SimulatedTransmitter.connect(time, START, egv, 6, 0));
    }

    @Test
    public void theServiceRunsInTheForegroundAndItsHeartbeatReachesTheComponents()
    {
        assertEquals(100, shadowOf(m_app.m_service).getLastForegroundNotificationId());
        AlarmManager alarms = (AlarmManager) m_app.m_service.getSystemService(Context.ALARM_SERVICE);
        // The first alarm's trigger time is kept to show that the heartbeat schedules the next
        // alarm later.
        long firstAlarm = shadowOf(alarms).getNextScheduledAlarm().triggerAtTime;

        final int[] dataUpdates = {0};
        m_app.m_components.getCgmProvider().registerCgmDataUpdateCallback(event -> dataUpdates[0]++);
        // The system clock is set five minutes past the elapsed real time before the heartbeat,
        // which must then produce exactly one data update and a later alarm.
        SystemClock.setCurrentTimeMillis(SystemClock.elapsedRealtime() + 5 * 60 * 1000);
        m_app.heartbeat();
        assertEquals(1, dataUpdates[0]);
        assertTrue(shadowOf(alarms).getNextScheduledAlarm().triggerAtTime > firstAlarm);
    }

    @Test
    public void aLoggedInUsersReadingsArePostedToTheShareServer() throws Throwable
    {
        ShareService share = m_app.m_components.getShareService();
        try
        {
            // A wrong password must throw the password-invalid exception; reaching fail means the
            // login accepted it.
            share.login(ACCOUNT, "wrong");
            fail();
        }
        catch (com.fendaria.cgm.share.webservice_exceptions.SSO_AuthenticatePasswordInvalidWSException expected)
        {
        }
        share.login(ACCOUNT, PASSWORD);
        assertTrue(share.isUserLoggedIn());
        // As the opt-in, remote monitoring tutorial and share screens leave it.
        m_app.m_components.getCgmDal().getKeyValues().setUserOptedIn(true);
        m_app.m_components.getCgmDal().getKeyValues().setCompletedShareTutorial(true);
        share.setSharingEnabled(true);
        // Sharing is switched on only after login with both flags set, and a transmitter ID is set
        // before the first reading.
        m_app.m_components.getCgmProvider().setTransmitterId(new TransmitterId("4AB123"));

        readingFromTheTransmitter(START + 300, 131);
        AppComponents.runAndJoin(share::onTransmitterCommunicationEvent);
        List<ServerEGV> posted = m_app.m_shareMock.ReadPublisherLatestGlucoseValues(10, 60);
        assertEquals(1, posted.size());
        // The posted start time is in milliseconds wrapped as /Date(...)/, here (START + 300) *
        // 1000.
        assertEquals("/Date(" + (START + 300) * 1000 + ")/", posted.get(0).getST());

        // While the share server is down for maintenance nothing goes up; the reading follows
        // once it is back.
        m_app.m_shareMock.setServerAvailable(false);
        // The reading at START + 600 is made while the mock reports the server unavailable, so the
        // count stays at one; the first communication event after the server is back posts the
        // held reading, making two.
        readingFromTheTransmitter(START + 600, 135);
        AppComponents.runAndJoin(share::onTransmitterCommunicationEvent);
        m_app.m_shareMock.setServerAvailable(true);
        assertEquals(1, m_app.m_shareMock.ReadPublisherLatestGlucoseValues(10, 60).size());
        AppComponents.runAndJoin(share::onTransmitterCommunicationEvent);
        assertEquals(2, m_app.m_shareMock.ReadPublisherLatestGlucoseValues(10, 60).size());

        // With the local server stopped, reading back through the mock fails as unreachable, which
        // shows that the mock's reads go to that server.
        m_server.stop();
        try
        {
            m_app.m_shareMock.ReadPublisherLatestGlucoseValues(10, 60);
            fail();
        }
        catch (com.fendaria.cgm.appcompatability.webservice_exceptions.ServerUnreachableWSException expected)
        {
        }
    }

    @Test
    public void theServersValidityAnswerDecidesWhetherTheAppIsInvalid() throws AppCompatabilityException
    {
        AppRuntimeInfo info = new AppRuntimeInfo.Builder().build();
        info.setAppVersion("1.0");
        info.setDeviceModel("Phone 1");
        info.setDeviceOsVersion("9");
        // Against the default server the call reports the app as valid; marking the device model
        // unsupported on the server makes the same call report it invalid.
        m_app.m_components.getAppCompatibilityService().performAppCompatabilityServerIO(info, "en-US", null);
        assertFalse(m_app.m_components.getAppCompatibilityService().isAppInvalid());

        m_server.setUnsupportedEnvironment(null, "Phone 1", null, "This phone is not supported.");
        m_app.m_components.getAppCompatibilityService().performAppCompatabilityServerIO(info, "en-US", null);
        assertTrue(m_app.m_components.getAppCompatibilityService().isAppInvalid());
    }

    @Test
    public void aQueuedBulkPostReachesTheServer() throws Exception
    {
        m_app.m_components.getCgmDal().getKeyValues().setUserOptedIn(true);
        m_app.m_components.getBulkDataService().onContactTechSupport();
        long deadline = System.currentTimeMillis() + 10_000;
        // The post goes out on another thread, so the test yields until the server records one or
        // ten seconds pass; if none arrives, get(0) on the empty list fails the test.
        while (BulkDataHandler.getPosts(m_server).isEmpty() && System.currentTimeMillis() < deadline) { Thread.yield(); }
        assertTrue(BulkDataHandler.getPosts(m_server).get(0).contains("ContactTechSupport"));
    }

    @Test
    public void anUncaughtExceptionLeavesACrashLog()
    {
        CrashLogHandler handler = new CrashLogHandler(m_app.m_components.getCgmDal(), m_app.m_components.getContext());
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("broken"));
        // Crash records are read from SystemTime.Min up to START, the fixed clock's time, so a
        // record stamped at that moment is found.
        List<CrashLog> crashes = m_app.m_components.getCgmDal().readCrashLogRecords(SystemTime.Min, new SystemTime(START));
        assertEquals(1, crashes.size());
        assertTrue(crashes.get(0).getMessage().contains("broken"));
    }
}
