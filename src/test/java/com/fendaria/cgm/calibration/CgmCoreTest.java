/*
 * Drives the CGM core end to end through the objects the app wires together. AppComponents builds
 * storage, the simulated transmitter link, the provider and the alert system, and the tests reach
 * them through CgmPresentationAdapter as the screens do. Time is a fixed clock that the test moves
 * by hand, so each connection from SimulatedTransmitter is stamped with the current test second,
 * and its transmitter time is TX_START plus the seconds since START. Every test begins with
 * startSession, then feeds readings five minutes apart and checks display state, stored glucose,
 * queued commands and raised alerts.
 */
package com.fendaria.cgm.calibration;

import static com.fendaria.cgm.calibration.SimulatedTransmitter.calibrationResponse;
import static com.fendaria.cgm.calibration.SimulatedTransmitter.connect;
import static com.fendaria.cgm.calibration.SimulatedTransmitter.pendingCommands;
import static com.fendaria.cgm.calibration.SimulatedTransmitter.startResponse;
import static com.fendaria.cgm.calibration.SimulatedTransmitter.stopResponse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.fendaria.cgm.alerts.AlertSystem;
import com.fendaria.cgm.alerts.EvAlert;
import com.fendaria.cgm.cgmp.CgmProvider;
import com.fendaria.cgm.component_provider.AppComponents;
import com.fendaria.cgm.model.enums.AlertKind;
import com.fendaria.cgm.model.enums.SessionLogType;
import com.fendaria.cgm.presentation.CgmPresentation;
import com.fendaria.cgm.presentation.model.DexCgmStateInformation;
import com.fendaria.cgm.presentation.model.DexGlucose;
import com.fendaria.cgm.presentation.model.DexTransmitterId;
import com.fendaria.cgm.presentation.model.enums.DexAlertKind;
import com.fendaria.cgm.presentation.model.enums.DexDisplayState;
import com.fendaria.cgm.presentation.model.enums.DexTrendArrow;
import com.fendaria.cgm.presentation_supplement.CgmPresentationAdapter;
import com.fendaria.cgm.presentation_supplement.CgmPresentationExtension;
import com.fendaria.cgm.presentation_supplement.model.DexUserAlertProperties;
import com.fendaria.cgm.settings.CgmRepository;
import com.fendaria.cgm.test.SimulatedCommunicator;
import com.fendaria.cgm.test.api.SimTxConnectError;
import com.fendaria.cgm.time.AppClock;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.time.TimeSpan;
import com.google.gson.Gson;

import localserver.LocalServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The CGM core as the component builder joins it (storage, the simulator on the mediator seam over
 * the real mediator, the provider, the alert system over it) and the screens' presentation
 * adapter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CgmCoreTest
{
    /**
     * Display time in seconds at which every session starts; its transmitter time is
     * SimulatedTransmitter.TX_START.
     */
    private static final long START = 1_700_000_000L;
    private static final String TX = "4AB123";

    /**
     * The callback records only alerts that arrive active, so timesShown counts raises and ignores
     * the events that clear an alert.
     */
    private final List<EvAlert> m_shownAlerts = new ArrayList<>();
    private LocalServer m_server;
    private AppComponents m_app;
    private CgmRepository m_repository;
    private SimulatedCommunicator m_simulator;
    private CgmProvider m_provider;
    private AlertSystem m_alertSystem;
    private CgmPresentationExtension m_presentation;
    private int m_dataUpdates;
    /**
     * The test's own display clock in seconds; only advanceMinutes moves it, and it keeps AppClock
     * equal to it.
     */
    private long m_now = START;

    @Before
    public void setUp() throws Exception
    {
        // The clock is fixed before the components are built, so everything they stamp while
        // starting up uses START.
        AppClock.setFixedTimeSeconds(START);
        m_server = LocalServer.start(0, "pat@example.com", "Secret-42");
        m_app = new AppComponents(RuntimeEnvironment.getApplication(), m_server);
        m_repository = m_app.m_components.getCgmDal();
        m_simulator = m_app.m_simulator;
        m_provider = m_app.m_components.getCgmProvider();
        m_alertSystem = m_app.m_components.getAlertSystem();
        m_alertSystem.registerAlertCallback(new AlertSystem.AlertCallback()
        {
            @Override public void evAlert(EvAlert alert) { if (alert.isActive()) { m_shownAlerts.add(alert); } }
        });
        m_presentation = new CgmPresentationAdapter(m_provider, m_app.m_components.getShareService());
        // Each data update event increments m_dataUpdates, which the first test compares before
        // and after a reading.
        m_presentation.registerCgmDataUpdateCallback(new CgmPresentation.CgmDataUpdateCallback()
        {
            @Override public void evCgmData(CgmPresentation.EvCgmDataUpdate event) { m_dataUpdates++; }
        });
        m_presentation.startServices();
    }

    @After
    public void tearDown()
    {
        m_server.stop();
        // Resetting the static clock keeps this class's fixed time from leaking into other test
        // classes.
        AppClock.reset();
    }

    private void advanceMinutes(int minutes)
    {
        // Multiplying by 60L keeps the arithmetic in long; advanceMinutes(5) from START gives
        // START + 300.
        m_now += minutes * 60L;
        AppClock.setFixedTimeSeconds(m_now);
    }

    private DexCgmStateInformation state()
    {
        return m_presentation.getCurrentCgmStateInformation();
    }

    /** A transmitter ID, a started sensor confirmed by the transmitter and one reading in calibration. */
    private void startSession()
    {
        m_presentation.setTransmitterId(new DexTransmitterId(TX));
        assertEquals(DexDisplayState.TransmitterPairing, state().getDisplayState());
        m_presentation.startSensor(new SystemTime(m_now));
        assertEquals(DexDisplayState.StartUpPeriod, state().getDisplayState());
        // Starting the sensor queues one command for the next connection; the connection below
        // answers it with status 0, which empties the queue and leaves a session record saying the
        // session was started from this display.
        assertEquals(1, pendingCommands(m_simulator, m_now, START));
        m_simulator.simulateConnectionSuccess(connect(m_now, START, 5, 2, 0, startResponse(0)));
        assertEquals(0, pendingCommands(m_simulator, m_now, START));
        // The insertion time equals START because every test calls startSession first, while m_now
        // is still START.
        assertEquals(new SystemTime(START), m_provider.getSensorInsertionTime());
        assertEquals(SessionLogType.CGMSessionStartedOnTxFromThisDisplay, m_repository.getLatestSessionRecord().getLogType());
    }

    private void reading(int egv, double rate)
    {
        // Each reading first moves the clock five minutes, so the n-th reading after startSession
        // lands at START + 300 * n; it carries no command responses.
        advanceMinutes(5);
        m_simulator.simulateConnectionSuccess(connect(m_now, START, egv, 6, rate));
    }

    private int timesShown(AlertKind kind)
    {
        int count = 0;
        for (EvAlert alert : m_shownAlerts) { if (alert.getAlertKind() == kind) { count++; } }
        return count;
    }

    @Test
    public void readingsFromTheTransmitterBecomeStoredGlucoseAndTheDisplay()
    {
        startSession();
        assertEquals(DexDisplayState.StartUpPeriod, state().getDisplayState());
        // The count is taken after startSession, so the later check proves that the reading itself
        // produced a data update.
        int updatesBefore = m_dataUpdates;

        // The rate 1.5 travels as 15 tenths in the raw reading and comes back as the FortyFiveUp
        // arrow.
        reading(142, 1.5);
        DexCgmStateInformation state = state();
        assertEquals(DexDisplayState.EGVAvailable, state.getDisplayState());
        assertEquals(142, state.getEgv());
        assertEquals(DexTrendArrow.FortyFiveUp, state.getTrendArrow());
        assertTrue(m_dataUpdates > updatesBefore);
        // The interval ends one second after m_now so that the reading stamped exactly at m_now
        // falls inside it, whether or not the end bound is inclusive.
        List<DexGlucose> stored = m_presentation.getCgmDataInInterval(new SystemTime(START), new SystemTime(m_now + 1));
        assertEquals(142, stored.get(stored.size() - 1).getGlucoseValue());
        assertTrue(m_provider.hasCompletedSensorWarmUpAtLeastOnce());
        assertTrue(m_provider.getTransmitterInfo().isDetailsAvailable());
    }

    @Test
    public void backfillFillsAGapAndErrorsAreCounted()
    {
        startSession();
        reading(120, 0);
        // Gson parses each error into the simulator's own error type, and each simulated error
        // adds one to the simulator's count.
        m_simulator.simulateConnectionError(new Gson().fromJson("{\"transmitterStatusCode\":3}", SimTxConnectError.class));
        m_simulator.simulateConnectionError(new Gson().fromJson("{\"transmitterStatusCode\":3}", SimTxConnectError.class));
        assertEquals(2, m_simulator.getConnectionErrorCount());

        // The reading sits at START + 300, the missed slots at START + 600 and START + 900, and
        // the new connection at START + 1200. The 900-second window below therefore holds those
        // four records, and index 1 is the first backfilled one.
        long missed1 = m_now + 300;
        long missed2 = m_now + 600;
        advanceMinutes(15);
        m_simulator.simulateConnectionSuccess(SimulatedTransmitter.connectWithBackfill(m_now, START, 125, TX, missed1, missed2));
        List<DexGlucose> stored = m_presentation.getCgmDataInInterval(new SystemTime(m_now - 900), new SystemTime(m_now + 1));
        assertEquals(4, stored.size());
        assertTrue(stored.get(1).wasBackfilled());
        assertEquals(new SystemTime(missed1), stored.get(1).getSystemTimeStamp());
        assertEquals(m_now, m_simulator.getLastConnectionSuccessTime());
    }

    @Test
    public void stoppingTheSensorEndsTheSession()
    {
        startSession();
        reading(120, 0);
        advanceMinutes(1);
        // The stop is issued one minute after the reading, at START + 360. The display shows the
        // sensor removed and the insertion time as unknown straight away, before the transmitter
        // confirms anything, while one stop command waits in the queue.
        m_presentation.stopSensor(new SystemTime(m_now));
        assertEquals(DexDisplayState.SensorRemoved, state().getDisplayState());
        assertEquals(SystemTime.Unknown, m_provider.getSensorInsertionTime());
        assertEquals(1, pendingCommands(m_simulator, m_now, START));

        advanceMinutes(4);
        // Four minutes later, at START + 600, the connection answers the stop with that moment's
        // transmitter time, 100600. Only then is the session record marked as stopped from this
        // display.
        m_simulator.simulateConnectionSuccess(connect(m_now, START, 5, 1, 0, stopResponse(SimulatedTransmitter.TX_START + m_now - START)));
        assertEquals(0, pendingCommands(m_simulator, m_now, START));
        assertEquals(SessionLogType.CGMSessionStoppedOnTxFromThisDisplay, m_repository.getLatestSessionRecord().getLogType());
        assertEquals(DexDisplayState.SensorRemoved, state().getDisplayState());
    }

    @Test
    public void aMeterValueRunsTheCalibrationStateMachine()
    {
        startSession();
        reading(100, 0);
        advanceMinutes(1);
        // In calibration the shown value becomes 70 % meter and 30 % reading: 0.7 * 200 + 0.3 * 100.
        m_presentation.calibrate(200, new SystemTime(m_now));
        assertEquals(DexDisplayState.EGVAvailable, state().getDisplayState());
        assertEquals(170, state().getEgv());
        assertEquals(200, m_presentation.getLastCalibration().getMeterValue());
        // The calibration becomes a queued command for the next connection rather than going out
        // at once.
        assertEquals(1, pendingCommands(m_simulator, m_now, START));

        // A value past the error0 bound (350) is a low wedge error.
        advanceMinutes(1);
        m_presentation.calibrate(380, new SystemTime(m_now));
        assertEquals(DexDisplayState.SensorLowWedgeError, state().getDisplayState());
        // The wedge error is raised as an alert exactly once.
        assertEquals(1, timesShown(AlertKind.SensorLowWedgeError));

        advanceMinutes(3);
        // The connection at START + 600 answers with two success responses, one for each
        // calibration made above; this clears the queue and returns the display to glucose values.
        m_simulator.simulateConnectionSuccess(connect(m_now, START, 110, 6, 0, calibrationResponse(0), calibrationResponse(0)));
        assertEquals(0, pendingCommands(m_simulator, m_now, START));
        assertEquals(DexDisplayState.EGVAvailable, state().getDisplayState());
    }

    @Test
    public void aLowReadingAlertsOnceRepeatsAfterItsRepeatTimeAndClearsOnAcknowledge()
    {
        startSession();
        DexUserAlertProperties low = m_presentation.getAlertSettings().getUserLow();
        // The builder starts from the current low properties, so only the repeat time changes and
        // the threshold and enablement stay as they were.
        m_presentation.updateAlertSettings(new DexUserAlertProperties.Builder(low).setRepeatTime(TimeSpan.FromMinutes(15)).build());

        // The value 75 lands at START + 300, is raised once and is also the first alert on
        // display.
        reading(75, 0);
        assertEquals(1, timesShown(AlertKind.UserSelectLowGlucose));
        assertEquals(AlertKind.UserSelectLowGlucose, m_alertSystem.getAlertsCurrentlyOnDisplay().iterator().next().getAlertKind());

        m_alertSystem.acknowledgeAlert(AlertKind.UserSelectLowGlucose);
        assertFalse(m_alertSystem.getAlertsCurrentlyOnDisplay().iterator().hasNext());
        // Snoozed through the end of the repeat time, 15 minutes after the acknowledgement.
        reading(74, 0);
        reading(73, 0);
        reading(72, 0);
        // The acknowledgement is at START + 300. The readings 74, 73 and 72 fall 5, 10 and 15
        // minutes after it and raise nothing; 71, at 20 minutes, is the first one past the repeat
        // time.
        assertEquals(1, timesShown(AlertKind.UserSelectLowGlucose));
        reading(71, 0);
        assertEquals(2, timesShown(AlertKind.UserSelectLowGlucose));
    }

    @Test
    public void alertSettingsChangeWhatIsRaised()
    {
        startSession();
        // The value 260 raises the high alert under the default settings.
        reading(260, 0);
        assertEquals(1, timesShown(AlertKind.UserSelectHighGlucose));
        m_alertSystem.acknowledgeAlert(AlertKind.UserSelectHighGlucose);

        DexUserAlertProperties high = m_presentation.getAlertSettings().getAlertProperties(DexAlertKind.UserSelectHighGlucose);
        // With the high threshold raised to 300, the later reading of 280 is below it, and the
        // count stays at one.
        m_presentation.updateAlertSettings(new DexUserAlertProperties.Builder(high).setThreshold(300).build());
        assertEquals(300, m_presentation.getAlertSettings().getUserHigh().getThreshold());
        reading(280, 0);
        assertEquals(1, timesShown(AlertKind.UserSelectHighGlucose));

        // Rising fast: the rise alert is off by default until the user turns it on.
        reading(200, 3.2);
        assertEquals(0, timesShown(AlertKind.RateUpAlarm));
        DexUserAlertProperties rise = m_presentation.getAlertSettings().getRiseRate();
        m_presentation.updateAlertSettings(new DexUserAlertProperties.Builder(rise).setIsEnabled(true).build());
        // Both rising readings carry 3.2, sent as 32 tenths; only the one after enabling raises
        // the rate alarm.
        reading(216, 3.2);
        assertEquals(1, timesShown(AlertKind.RateUpAlarm));
    }

    @Test
    public void noReadingForTheNoDataTimeRaisesSignalLoss()
    {
        startSession();
        reading(120, 0);
        // The last reading is at START + 300. After 25 minutes without one, the heartbeat raises
        // nothing; at 30 minutes it raises OutOfRange once, so the no-data limit lies between the
        // two.
        advanceMinutes(25);
        // Moving the clock alone raises nothing; the check for missing data runs only when
        // heartbeat runs the service's periodic work.
        m_app.heartbeat();
        assertEquals(0, timesShown(AlertKind.OutOfRange));
        advanceMinutes(5);
        m_app.heartbeat();
        assertEquals(1, timesShown(AlertKind.OutOfRange));
        reading(118, 0);
        // A fresh reading clears the signal-loss alert, leaving nothing on display.
        assertFalse(m_alertSystem.getAlertsCurrentlyOnDisplay().iterator().hasNext());
    }
}
