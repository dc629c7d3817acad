/*
 * Runs the repository against a CgmDatabaseComponent built on the Robolectric application, with
 * AppClock frozen at NOW so every stored and queried time is a fixed offset from one second. Each
 * test gets a new component and repository in setUp. Tests that must reach below the repository
 * use m_database directly, for a raw row delete, debug-log reads and the corruption handler.
 * Several tests build a second component on the same application to show that rows and settings
 * live in storage, not in the repository object. tearDown undoes the two static changes the tests
 * make, to AppLog and AppClock, so they do not carry into the next test.
 */
package com.fendaria.cgm.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.fendaria.cgm.activities.AndroidDatabaseLogProxy;
import com.fendaria.cgm.activities.AndroidLogProxy;
import com.fendaria.cgm.database.CgmDatabase;
import com.fendaria.cgm.logging.AppLog;
import com.fendaria.cgm.model.AlertStateRecord;
import com.fendaria.cgm.model.CgmCommand;
import com.fendaria.cgm.model.CrashLog;
import com.fendaria.cgm.model.DebugLogRecord;
import com.fendaria.cgm.model.Glucose;
import com.fendaria.cgm.model.Meter;
import com.fendaria.cgm.model.SensorSession;
import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.model.TransmitterInfo;
import com.fendaria.cgm.model.UserAlertProperties;
import com.fendaria.cgm.model.UserEvent;
import com.fendaria.cgm.model.enums.AlertKind;
import com.fendaria.cgm.model.enums.AlertSound;
import com.fendaria.cgm.model.enums.AlertState;
import com.fendaria.cgm.model.enums.AlgorithmState;
import com.fendaria.cgm.model.enums.MeterEntryType;
import com.fendaria.cgm.model.enums.SessionLogType;
import com.fendaria.cgm.model.enums.TechSupportActivityType;
import com.fendaria.cgm.model.enums.TrendArrow;
import com.fendaria.cgm.model.enums.UserEventSubType;
import com.fendaria.cgm.model.enums.UserEventType;
import com.fendaria.cgm.tech_support_logger.TechSupportLogger;
import com.fendaria.cgm.time.AppClock;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.time.TimeSpan;
import com.fendaria.cgm.time.TransmitterSyncTime;
import com.fendaria.cgm.time.TransmitterTime;
import com.fendaria.platform_database.database.CgmDatabaseComponent;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The storage under every job, joined as the application joins it: CgmDatabaseComponent, then
 * CgmDatabaseRepository with its AppSettings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CgmDatabaseRepositoryTest
{
    /**
     * Fixed clock value in seconds; every timestamp in these tests is NOW plus or minus a few
     * seconds, so ranges and ordering can be checked by hand.
     */
    private static final long NOW = 1_700_000_000L;
    /**
     * Transmitter ID stamped on every glucose, meter and session row written here.
     */
    private static final TransmitterId TX = new TransmitterId("4AB123");

    /**
     * Kept beside the repository for the calls these tests make below it: the corruption handler,
     * the raw debug-log read and the direct row delete.
     */
    private CgmDatabase m_database;
    private CgmRepository m_repository;

    @Before
    public void setUp()
    {
        // Fixed before the database is built, so any time read while opening or writing comes from
        // NOW; the pruning test shows that writes judge row age by this clock.
        AppClock.setFixedTimeSeconds(NOW);
        m_database = new CgmDatabaseComponent(RuntimeEnvironment.getApplication(), false);
        m_repository = CgmDatabaseRepository.create(m_database);
    }

    @After
    public void tearDown()
    {
        // Puts back a plain Android log proxy, because logsAreStored points the static AppLog at
        // this test's repository, and that setting would otherwise outlive the test.
        AppLog.initialize(new AndroidLogProxy(true));
        // Releases the frozen clock that setUp set and that the pruning test moves.
        AppClock.reset();
    }

    /**
     * Builds a reading whose transmitter time tracks its system time as systemTime - NOW + 5000,
     * so NOW maps to 5000 and NOW-300 to 4700; the session started at transmitter time 4000, and
     * no reading is backfilled.
     */
    private static Glucose glucose(long sequenceNumber, long systemTime, AlgorithmState state, int value, double rate)
    {
        return Glucose.createWithTxData(sequenceNumber, state, value, rate,
                new TransmitterSyncTime(new SystemTime(systemTime), new TransmitterTime(systemTime - NOW + 5000)),
                TX, new TransmitterTime(4000), false);
    }

    @Test
    public void glucoseRecordsRoundTripAndAreReadByTimeRange()
    {
        // Three readings five minutes apart, at NOW-600, NOW-300 and NOW, in ascending order.
        m_repository.writeGlucoseRecords(Arrays.asList(
                glucose(1, NOW - 600, AlgorithmState.InCalibration, 110, -2.5),
                glucose(2, NOW - 300, AlgorithmState.InCalibration, 120, 0.4),
                glucose(3, NOW, AlgorithmState.CalState_InCalDisplay, 130, 3.2)));

        // Both ends of the range are inclusive: the readings at exactly NOW-300 and NOW come back,
        // oldest first, and the one at NOW-600 does not.
        List<Glucose> range = m_repository.getGlucoseRecords(new SystemTime(NOW - 300), new SystemTime(NOW));
        assertEquals(2, range.size());
        Glucose first = range.get(0);
        assertEquals(120, first.getGlucoseValue());
        assertEquals(0.4, first.getTrendRate(), 1e-9);
        // No arrow is passed when the reading is made, so Flat here, and DoubleUp for the rate 3.2
        // below, come from the stored rate.
        assertEquals(TrendArrow.Flat, first.getTrendArrow());
        assertEquals(AlgorithmState.InCalibration, first.getAlgorithmState());
        assertEquals(new SystemTime(NOW - 300), first.getSystemTimeStamp());
        // 4700 is the helper's mapping of NOW-300: (NOW-300) - NOW + 5000.
        assertEquals(new TransmitterTime(4700), first.getTransmitterTimeStamp());
        assertEquals(new TransmitterTime(4000), first.getSessionStartTime());
        assertEquals(TX, first.getTransmitterID());
        assertEquals(2, first.getSequenceNumber());
        assertFalse(first.wasBackfilled());

        // Newest by time: the reading stamped NOW, with value 130 and rate 3.2.
        Glucose latest = m_repository.getLatestGlucoseRecord();
        assertEquals(130, latest.getGlucoseValue());
        assertEquals(TrendArrow.DoubleUp, latest.getTrendArrow());

        // Limited to one row and newest first when the range runs backwards.
        List<Glucose> last = m_repository.getGlucoseRecordsWithSequenceNumber(new SystemTime(NOW), SystemTime.Min, TX, 1);
        // Sequence 3 is the reading stamped NOW, the newest in the range.
        assertEquals(3, last.get(0).getSequenceNumber());
    }

    @Test
    public void glucoseRulesDuplicatesWarmUpAndCalibrationReplacements()
    {
        // A new database holds no record of a finished warm-up.
        assertFalse(m_repository.hasCompletedSensorWarmUpAtLeastOnce());
        // A reading still in SensorWarmup does not count as completing warm-up.
        m_repository.writeGlucoseRecords(Collections.singletonList(glucose(1, NOW - 900, AlgorithmState.SensorWarmup, 100, 0)));
        assertFalse(m_repository.hasCompletedSensorWarmUpAtLeastOnce());

        // The same transmitter time and ID again is a duplicate and is not stored twice.
        m_repository.writeGlucoseRecords(Collections.singletonList(glucose(1, NOW - 900, AlgorithmState.SensorWarmup, 100, 0)));
        // With SystemTime.Min as the lower bound every stored reading is read; one row shows that
        // the second write of sequence 1 was dropped.
        assertEquals(1, m_repository.getGlucoseRecords(SystemTime.Min, new SystemTime(NOW)).size());

        // A reading the transmitter makes within a minute of the one before replaces it.
        m_repository.writeGlucoseRecords(Arrays.asList(
                glucose(2, NOW - 300, AlgorithmState.CalState_InCalTransmitter, 140, 0),
                glucose(3, NOW - 280, AlgorithmState.CalState_InCalTransmitter, 150, 0)));
        // Once readings in CalState_InCalTransmitter are stored, warm-up counts as completed.
        assertTrue(m_repository.hasCompletedSensorWarmUpAtLeastOnce());

        // The readings at NOW-300 (transmitter time 4700) and NOW-280 (4720) are 20 seconds apart,
        // so the second replaces the first; what is shown is the warm-up reading at NOW-900
        // followed by 150.
        List<Glucose> shown = m_repository.getCgmDataInInterval(SystemTime.Min, new SystemTime(NOW)).getGlucoseValues();
        assertEquals(2, shown.size());
        assertEquals(150, shown.get(1).getGlucoseValue());
    }

    @Test
    public void metersEventsAndSessionsRoundTrip()
    {
        // Written an hour back, outside the two-minute range read below, so only the 105 meter
        // comes back.
        m_repository.writeCalibrationRecord(new Meter(95, new SystemTime(NOW - 3600), TX, MeterEntryType.UserEntered));
        m_repository.writeCalibrationRecord(new Meter(105, new SystemTime(NOW - 60), TX, MeterEntryType.SentToTransmitterCalibrationSuccess));
        List<Meter> meters = m_repository.getCalibrationRecords(new SystemTime(NOW - 120), new SystemTime(NOW));
        assertEquals(Collections.singletonList(new Meter(105, new SystemTime(NOW - 60), TX, MeterEntryType.UserEntered)), meters);
        assertEquals("SentToTransmitterCalibrationSuccess", meters.get(0).getStringifiedMeterEntryType());

        m_repository.writeUserEventRecord(new UserEvent(UserEventType.Health, UserEventSubType.HealthSubTypeIllness, new SystemTime(NOW - 30), 0));
        m_repository.writeUserEventRecord(new UserEvent(UserEventType.Carbs, UserEventSubType.EventSubTypeNone, new SystemTime(NOW - 7200), 45));
        // The window NOW-60..NOW holds the Health event at NOW-30 but not the carbs event two
        // hours back.
        List<UserEvent> events = m_repository.getUserEvents(new SystemTime(NOW - 60), new SystemTime(NOW));
        assertEquals(1, events.size());
        assertEquals(UserEventType.Health, events.get(0).getEventType());
        assertEquals(UserEventSubType.HealthSubTypeIllness, events.get(0).getEventSubType());
        assertEquals(new SystemTime(NOW - 30), events.get(0).getEventTime());

        // The start record carries a sync time that pairs system and transmitter time, plus a
        // further transmitter time of 900; the stop record below gives only a system time.
        m_repository.writeSessionRecord(new SensorSession(TX,
                new TransmitterSyncTime(new SystemTime(NOW - 7200), new TransmitterTime(1000)), new TransmitterTime(900),
                SessionLogType.CGMSessionStartedOnDisplay));
        m_repository.writeSessionRecord(new SensorSession(TX, new SystemTime(NOW - 10), SessionLogType.CGMSessionStoppedOnDisplay));
        // The stop record, written later and stamped NOW-10, is the latest.
        SensorSession latest = m_repository.getLatestSessionRecord();
        assertEquals(SessionLogType.CGMSessionStoppedOnDisplay, latest.getLogType());
        assertEquals(SensorSession.SessionStoppedSignature, latest.getSessionSignature());
        assertEquals(TX, latest.getTransmitterID());
    }

    @Test
    public void alertStatesAndAlertSettingsRoundTrip()
    {
        // No state is written first: a new database already holds an inactive row for this kind,
        // and the next test shows the row is added when the database opens.
        AlertStateRecord seeded = m_repository.getAlertStateRecord(AlertKind.UrgentLowGlucose);
        assertEquals(AlertState.AlertStateInactive, seeded.getAlertState());

        // Trigger time NOW-60, no acknowledgement yet (SystemTime.Unknown), EGV 52 with a
        // SingleDown arrow and a displayed count of 3; each of these is read back below.
        m_repository.updateAlertStateRecord(AlertStateRecord.createGlucoseAlertStateRecord(AlertKind.UrgentLowGlucose,
                AlertState.AlertStateActiveAlarming, new SystemTime(NOW - 60), SystemTime.Unknown, new SystemTime(NOW), 2, 52, TrendArrow.SingleDown, 3));
        AlertStateRecord stored = m_repository.getAlertStateRecord(AlertKind.UrgentLowGlucose);
        assertEquals(AlertState.AlertStateActiveAlarming, stored.getAlertState());
        assertEquals(52, stored.getEgv());
        assertEquals(TrendArrow.SingleDown, stored.getTrendArrow());
        assertEquals(new SystemTime(NOW - 60), stored.getTriggerTime());
        assertEquals(SystemTime.Unknown, stored.getAcknowledgementTime());
        assertEquals(3, stored.getDisplayedCount());

        // In a new database the user-select low threshold starts at 80.
        assertEquals(80, m_repository.getAlertSettings().getUserLow().getThreshold());
        // Copies the stored user-low properties and changes only threshold, repeat time and sound,
        // so the other fields stay as they were.
        m_repository.writeOrUpdateAlertSettingsRecord(new UserAlertProperties.Builder(m_repository.getAlertSettings().getUserLow())
                .setThreshold(70).setRepeatTime(TimeSpan.FromMinutes(15)).setAlertSound(AlertSound.None).build());
        UserAlertProperties low = m_repository.getAlertSettings().getUserLow();
        assertEquals(70, low.getThreshold());
        assertEquals(TimeSpan.FromMinutes(15), low.getRepeatTime());
        // Sound None makes the user-select low alert silent, while the urgent low alert is
        // untouched and stays audible.
        assertTrue(m_repository.getAlertSettings().isAlertSilent(AlertKind.UserSelectLowGlucose));
        assertFalse(m_repository.getAlertSettings().isAlertSilent(AlertKind.UrgentLowGlucose));

        // Puts the defaults back, so the threshold returns from 70 to 80.
        m_repository.resetAlertSettings();
        assertEquals(80, m_repository.getAlertSettings().getUserLow().getThreshold());
    }

    @Test
    public void aKindWithNoStoredStateReadsAsNoneAndGetsItsRowWhenTheDatabaseOpens()
    {
        // Records whether the row removal below gets treated as corruption.
        AtomicBoolean handled = new AtomicBoolean();
        m_database.setFatalDatabaseCorruptionHandler(() -> handled.set(true));
        ((CgmDatabaseComponent) m_database).getDatabase().delete("AlertStateRecord", "alert_type = ?", new String[] {AlertKind.SensorFailed.name()});
        // With its row deleted straight from the AlertStateRecord table, the kind reads as null,
        // and the corruption handler does not run.
        assertNull(m_repository.getAlertStateRecord(AlertKind.SensorFailed));
        assertFalse(handled.get());

        // A second component on the same application opens the same stored data and adds back the
        // missing SensorFailed row as inactive.
        CgmRepository reopened = CgmDatabaseRepository.create(new CgmDatabaseComponent(RuntimeEnvironment.getApplication(), false));
        assertEquals(AlertState.AlertStateInactive, reopened.getAlertStateRecord(AlertKind.SensorFailed).getAlertState());
    }

    @Test
    public void aCompletedCommandReplacesItsPendingRow()
    {
        // A pending calibration command whose value, read through getBg, is 112.
        m_repository.writeCommand(CgmCommand.createCalibrateCommand(new SystemTime(NOW), 112, CgmCommand.CommandState.Pending, TX));
        List<CgmCommand> pending = m_repository.getPendingCalibrationCommands();
        assertEquals(1, pending.size());

        // The completed command is made from the pending one and written over its row rather than
        // beside it: no pending command is left, and the five latest commands hold just one.
        m_repository.writeCommand(CgmCommand.createCompletedCommand(pending.get(0), CgmCommand.CommandState.SentToTransmitter));
        assertTrue(m_repository.getPendingCalibrationCommands().isEmpty());
        List<CgmCommand> latest = m_repository.getLatestCommands(5);
        assertEquals(1, latest.size());
        assertEquals(112, latest.get(0).getBg());
    }

    @Test
    public void settingsSurviveReopeningTheDatabase()
    {
        // Settings are written through the repository's key-value store, then read back through a
        // new component and repository on the same application.
        SettingsStore settings = m_repository.getKeyValues();
        settings.setUsername("pat@example.com");
        settings.setLegalAgreementsNeedImplicitAccepting(true);
        settings.setAcceptedLegalAgreements(false);

        SettingsStore reopened = CgmDatabaseRepository.create(new CgmDatabaseComponent(RuntimeEnvironment.getApplication(), false)).getKeyValues();
        assertEquals("pat@example.com", reopened.getUsername());
        assertTrue(reopened.doLegalAgreementsNeedImplicitAccepting());
        assertFalse(reopened.hasAcceptedLegalAgreements());
    }

    @Test
    public void logsAreStored() throws Exception
    {
        // Routes the static AppLog into this repository; tearDown puts the plain proxy back.
        AppLog.initialize(new AndroidDatabaseLogProxy(m_repository, false));
        // A debug-level line is not stored and only the warning reaches the table, so one row is
        // expected.
        AppLog.d("Trend", "not stored");
        AppLog.w("Trend", "signal weak");
        // Idles every looper except the main one, so that log writes queued on background loopers
        // have run before the table is read.
        for (Looper looper : ShadowLooper.getAllLoopers())
        {
            if (looper != Looper.getMainLooper()) { shadowOf(looper).idle(); }
        }
        // Read straight from the component, not through the repository.
        List<DebugLogRecord> debugLogs = m_database.readDebugLogRecords(SystemTime.Min, new SystemTime(NOW));
        assertEquals(1, debugLogs.size());
        assertEquals("signal weak", debugLogs.get(0).getMessage());

        // Battery level is logged as an OS activity, and the first tech-support row is expected to
        // be that entry.
        TechSupportLogger.initialize(m_repository);
        TechSupportLogger.logBatteryLevel(true, 80);
        assertEquals(TechSupportActivityType.OS,
                m_repository.getTechSupportRecords(SystemTime.Min, new SystemTime(NOW)).get(0).getActivityType());

        // An empty thread set still gives a crash record that holds the exception's stack trace
        // and the given version.
        m_repository.saveCrashLog(new CrashLog(new IllegalStateException("boom"), "1.0", Collections.<Thread>emptySet()));
        List<CrashLog> crashes = m_repository.readCrashLogRecords(SystemTime.Min, new SystemTime(NOW));
        assertEquals("1.0", crashes.get(0).getAppVersion());
        assertTrue(crashes.get(0).getStackTrace().length() > 0);
    }

    @Test
    public void aDatabaseErrorRunsTheFatalCorruptionHandler()
    {
        AtomicBoolean handled = new AtomicBoolean();
        m_database.setFatalDatabaseCorruptionHandler(() -> handled.set(true));
        // Forces the corruption path: the handler set just before runs, and afterwards
        // getTransmitterInfo returns null.
        m_database.realDatabaseCorruptionError();
        assertTrue(handled.get());
        assertNull(m_repository.getTransmitterInfo());
    }

    @Test
    public void rowsOlderThanThirtyDaysArePrunedOnTheNextWrite()
    {
        m_repository.writeUserEventRecord(new UserEvent(UserEventType.Exercise, UserEventSubType.EventSubTypeNone, new SystemTime(NOW), 20));
        // Moves the clock 31 days on (31 * 24 * 3600 = 2,678,400 seconds), one day past the 30-day
        // limit, before the second write.
        AppClock.setFixedTimeSeconds(NOW + 31 * 24 * 3600);
        m_repository.writeUserEventRecord(new UserEvent(UserEventType.Carbs, UserEventSubType.EventSubTypeNone, new SystemTime(NOW + 31 * 24 * 3600), 10));
        List<UserEvent> events = m_repository.getUserEvents(SystemTime.Min, new SystemTime(NOW + 31 * 24 * 3600));
        // Only the new carbs event is left, because writing it pruned the exercise event, which
        // was then 31 days old.
        assertEquals(1, events.size());
        assertEquals(UserEventType.Carbs, events.get(0).getEventType());
    }
}
