/*
 * Drives the app's transmitter path end to end. An AppComponents graph is built against a
 * LocalServer, a FakeTransmitter is installed and made to advertise, and the test idles the main
 * looper so the whole exchange runs before it checks what the data layer stored. AppClock is fixed
 * at NOW and the transmitter's clock at 20,000, so a reading at transmitter time 20,000 lands at
 * system time NOW. One test follows a successful connection and its repeat five minutes later; the
 * other shows a transmitter with a different ID counted as one connection error, with nothing
 * stored.
 */
package com.fendaria.cgm.tx.mediator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.fendaria.cgm.component_provider.AppComponents;
import com.fendaria.cgm.model.Glucose;
import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.model.enums.EGVDisplayState;
import com.fendaria.cgm.time.AppClock;
import com.fendaria.cgm.time.SystemTime;

import localserver.LocalServer;
import transmitter.FakeTransmitter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The real transmitter path under the simulator: scan, connect, authenticate, read and disconnect
 * against the transmitter stand-in over Robolectric's Bluetooth.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BleConnectionTest
{
    private static final String TX = "8G1234";
    private static final long NOW = 1_700_000_000L;

    private LocalServer m_server;
    private AppComponents m_app;

    @Before
    public void setUp() throws Exception
    {
        AppClock.setFixedTimeSeconds(NOW);
        // Starts the local server the components are built against; tearDown stops it.
        m_server = LocalServer.start(0, "pat@example.com", "Secret-42");
        m_app = new AppComponents(RuntimeEnvironment.getApplication(), m_server);
        // Started in setUp, so every test begins with the provider's services running.
        m_app.m_components.getCgmProvider().startServices();
    }

    @After
    public void tearDown()
    {
        m_server.stop();
        AppClock.reset();
    }

    /**
     * Builds a transmitter whose clock reads 20,000, with a session begun at 10,000 and two
     * readings: 118 at 19,700 and 121 at 20,000. With AppClock at NOW, these map to NOW-300 and
     * NOW.
     */
    private FakeTransmitter transmitter(String id) throws Exception
    {
        FakeTransmitter transmitter = new FakeTransmitter(RuntimeEnvironment.getApplication(), id, "00:11:22:33:44:55");
        transmitter.setTransmitterTime(20_000);
        transmitter.setSessionStart(10_000);
        transmitter.addReading(19_700, 118, 6, 0.3);
        transmitter.addReading(20_000, 121, 6, 0.5);
        transmitter.setCalBounds(30, 40, 350, 40, 400, 0, 0);
        return transmitter;
    }

    @Test
    public void aConnectionReadsTheGlucoseAndComesBackOnTheNextInterval() throws Exception
    {
        m_app.m_components.getCgmProvider().setTransmitterId(new TransmitterId(TX));
        // Starting the sensor queues a start command that goes out with the first connection.
        m_app.m_components.getCgmProvider().startSensor(new SystemTime(NOW - 60));
        FakeTransmitter transmitter = transmitter(TX);
        transmitter.install();
        // Each idle runs the queued main-thread work, first for the install and then for the whole
        // connection the advertisement sets off.
        shadowOf(Looper.getMainLooper()).idle();
        transmitter.advertise();
        shadowOf(Looper.getMainLooper()).idle();

        // The queued start command went with the connection and its answer started the session.
        assertTrue(m_app.m_components.getCgmDal().getPendingStartStopCommands().isEmpty());
        assertEquals(new SystemTime(NOW - 60), m_app.m_components.getCgmProvider().getSensorInsertionTime());
        Glucose latest = m_app.m_components.getCgmDal().getLatestGlucoseRecord();
        assertEquals(121, latest.getGlucoseValue());
        assertEquals(new SystemTime(NOW), latest.getSystemTimeStamp());
        assertEquals(EGVDisplayState.EGVAvailable, m_app.m_components.getCgmProvider().getCurrentDisplayGlucoseRecord().getDisplayState());
        // Both readings, 300 seconds apart, come back for the range up to NOW.
        assertEquals(2, m_app.m_components.getCgmDal().getGlucoseRecords(SystemTime.Min, new SystemTime(NOW)).size());
        assertTrue(m_app.m_components.getCgmDal().getLatestBluetoothDeviceRecord().isDetailsAvailable());

        // The next connection goes to the stored address with the key the first one agreed on.
        AppClock.setFixedTimeSeconds(NOW + 300);
        // Transmitter time moves by the same 300 seconds as the clock, so the new reading at
        // 20,300 maps to NOW+300.
        transmitter.setTransmitterTime(20_300);
        transmitter.addReading(20_300, 125, 6, 0.8);
        transmitter.advertise();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(125, m_app.m_components.getCgmDal().getLatestGlucoseRecord().getGlucoseValue());
        // Neither connection counted an error.
        assertEquals(0, m_app.m_simulator.getConnectionErrorCount());
    }

    @Test
    public void aTransmitterWithAnotherIdFailsAuthenticationAsAConnectionError() throws Exception
    {
        // Its advertised name matches, but it does not hold the key of the ID the app was given.
        m_app.m_components.getCgmProvider().setTransmitterId(new TransmitterId(TX));
        // Same helper, so the same readings and address, but with ID 9H1234 instead of TX.
        FakeTransmitter other = transmitter("9H1234");
        other.install();
        shadowOf(Looper.getMainLooper()).idle();
        other.advertise();
        shadowOf(Looper.getMainLooper()).idle();
        // Authentication fails once, which is counted as one connection error, and no reading is
        // stored.
        assertEquals(1, m_app.m_simulator.getConnectionErrorCount());
        assertEquals(null, m_app.m_components.getCgmDal().getLatestGlucoseRecord());
    }
}
