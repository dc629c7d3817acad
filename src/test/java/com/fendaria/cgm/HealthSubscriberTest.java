/*
 * Delivers simulated readings at fixed clock times and reads back what the health data store
 * holds. The first test idles the main looper before any reading and expects one record per
 * reading; the second sends one reading before idling and expects it to be stored along with the
 * next. setUp fixes the clock and sets a transmitter id; tearDown resets the clock for later
 * tests.
 */
package com.fendaria.cgm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fendaria.cgm.calibration.SimulatedTransmitter;
import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.test.SimulatedCommunicator;
import com.fendaria.cgm.time.AppClock;
import com.samsung.android.sdk.healthdata.HealthConstants.BloodGlucose;
import com.samsung.android.sdk.healthdata.HealthData;
import com.samsung.android.sdk.healthdata.HealthDataStore;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The health subscriber the application registers: each new reading goes to the health platform
 * once, as a blood glucose record in mmol/L.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApplication.class)
public class HealthSubscriberTest
{
    /**
     * Seconds; readings are spaced 300 s apart from here.
     */
    private static final long START = 1_700_000_000L;

    private CgmApplication m_app;

    @Before
    public void setUp()
    {
        m_app = (CgmApplication) RuntimeEnvironment.getApplication();
        AppClock.setFixedTimeSeconds(START);
        m_app.m_components.getCgmProvider().setTransmitterId(new TransmitterId("4AB123"));
    }

    @After
    public void tearDown()
    {
        AppClock.reset();
    }

    @Test
    public void eachNewReadingGoesToTheHealthPlatformOnce()
    {
        // Idling first lets the store connect before any reading arrives.
        shadowOf(Looper.getMainLooper()).idle();
        reading(START, 90);
        reading(START + 300, 180);
        reading(START + 600, 250);
        List<HealthData> stored = HealthDataStore.getStoredData(BloodGlucose.HEALTH_DATA_TYPE);
        assertEquals(3, stored.size());
        // 18.02 mg/dL per mmol/L: 90 mg/dL gives about 4.994 mmol/L, compared within 0.001.
        assertEquals(90 / 18.02f, stored.get(0).getFloat(BloodGlucose.GLUCOSE), 0.001);
        // The store keeps milliseconds: (1_700_000_000 + 300) × 1000 = 1_700_000_300_000.
        assertEquals((START + 300) * 1000, stored.get(1).getLong(BloodGlucose.START_TIME));
        assertEquals(250 / 18.02f, stored.get(2).getFloat(BloodGlucose.GLUCOSE), 0.001);
    }

    @Test
    public void aReadingFromBeforeTheStoreConnectedGoesWithTheNextOne()
    {
        reading(START, 90);
        // With the looper not yet idled nothing has reached the store.
        assertEquals(0, HealthDataStore.getStoredData(BloodGlucose.HEALTH_DATA_TYPE).size());
        shadowOf(Looper.getMainLooper()).idle();
        reading(START + 300, 180);
        List<HealthData> stored = HealthDataStore.getStoredData(BloodGlucose.HEALTH_DATA_TYPE);
        assertEquals(2, stored.size());
        // The held reading keeps its own time, START, rather than taking the second reading's.
        assertEquals(START * 1000, stored.get(0).getLong(BloodGlucose.START_TIME));
    }

    private void reading(long time, int value)
    {
        // The clock moves to the reading's time before delivery, so the app's now matches the
        // reading.
        AppClock.setFixedTimeSeconds(time);
        ((SimulatedCommunicator) m_app.m_components.getTxMediator())
                .simulateConnectionSuccess(SimulatedTransmitter.connect(time, START, value, 6, 0));
    }
}
