/*
 * A single test opens a free loopback port, starts TestService on it and binds a
 * SimulatorDispatcher over the app's simulated communicator and mock share web service. Over one
 * socket it sends three JSON lines (fix the clock, a successful connection carrying a reading of
 * 137, an unknown request) and reads one reply line after each, expecting success, success, then
 * failure. It then checks the reading reached the database and the simulator kept the fixed time.
 * tearDown destroys the service and resets the clock so later tests see real time.
 */
package com.fendaria.cgm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fendaria.cgm.calibration.SimulatedTransmitter;
import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.share.ShareServiceComponent;
import com.fendaria.cgm.test.MockShareWebservice;
import com.fendaria.cgm.test.SimulatedCommunicator;
import com.fendaria.cgm.test.SimulatorDispatcher;
import com.fendaria.cgm.test.TestBinder;
import com.fendaria.cgm.test.TestService;
import com.fendaria.cgm.time.AppClock;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/**
 * The test control channel: JSON lines on a loopback port drive the app's simulator and clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApplication.class)
public class ControlChannelTest
{
    /**
     * Kept so tearDown can destroy the service the test built.
     */
    private ServiceController<TestService> m_service;

    @After
    public void tearDown()
    {
        m_service.destroy();
        AppClock.reset();
    }

    @Test
    public void aJsonLineMakesTheSimulatorDeliverAReading() throws Exception
    {
        CgmApplication app = (CgmApplication) RuntimeEnvironment.getApplication();
        SimulatedCommunicator simulator = (SimulatedCommunicator) app.m_components.getTxMediator();
        MockShareWebservice share = (MockShareWebservice) ((ShareServiceComponent) app.m_components.getShareService()).getWebservice();
        app.m_components.getCgmProvider().setTransmitterId(new TransmitterId("4AB123"));
        int port;
        // Binding port 0 lets the system choose a free port; the socket is closed at once so the
        // service can bind that port itself.
        try (ServerSocket free = new ServerSocket(0)) { port = free.getLocalPort(); }
        TestService.setPort(port);
        m_service = Robolectric.buildService(TestService.class).create();
        ((TestBinder) m_service.get().onBind(new Intent())).setTestDispatcher(new SimulatorDispatcher(simulator, share));

        // Seconds; the same value fixes the clock and dates the reading, so the reading's time
        // equals the app's now.
        long now = 1_700_000_000L;
        JsonObject fixTime = new JsonObject();
        fixTime.addProperty("request", "setFixedTimeSeconds");
        // The payload serializes to an object with one field, seconds, holding 1700000000.
        fixTime.add("payload", new Gson().toJsonTree(java.util.Collections.singletonMap("seconds", now)));
        JsonObject reading = new JsonObject();
        reading.addProperty("request", "simulateConnectionSuccess");
        reading.add("payload", new Gson().toJsonTree(SimulatedTransmitter.connect(now, now, 137, 6, 0)));
        JsonObject unknown = new JsonObject();
        unknown.addProperty("request", "makeCoffee");
        unknown.add("payload", new JsonObject());

        // Autoflush sends each println at once, and replies are read one per request in order, so
        // each readLine pairs with the line just sent.
        try (Socket socket = connect(port);
             PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
             BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)))
        {
            out.println(fixTime);
            // Matches the raw reply text, so it must hold "success":true with no spaces.
            assertTrue(in.readLine().contains("\"success\":true"));
            out.println(reading);
            assertTrue(in.readLine().contains("\"success\":true"));
            out.println(unknown);
            assertTrue(in.readLine().contains("\"success\":false"));
        }
        assertEquals(137, app.m_components.getCgmDal().getLatestGlucoseRecord().getGlucoseValue());
        assertEquals(now, simulator.getLastConnectionSuccessTime());
    }

    /** The service's socket thread opens the port; connect once it listens. */
    private static Socket connect(int port) throws Exception
    {
        // Ten-second deadline: a ConnectException is retried after a yield until then, after which
        // the last one is rethrown; any other IOException ends the test at once.
        long deadline = System.currentTimeMillis() + 10_000;
        while (true)
        {
            try
            {
                return new Socket(InetAddress.getLoopbackAddress(), port);
            }
            catch (java.net.ConnectException notYet)
            {
                if (System.currentTimeMillis() > deadline) { throw notYet; }
                Thread.yield();
            }
        }
    }
}
