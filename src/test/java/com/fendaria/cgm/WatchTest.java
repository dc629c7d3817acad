/*
 * Robolectric tests that start the watch face engine over a 320 by 320 bitmap and judge what it
 * draws by counting or finding pixels of known colours. Each test fixes AppClock and starts the
 * engine with startWatchFace. It then feeds the engine data in one of three ways: simulated
 * transmitter readings through the phone's DataService, JSON through the RemoteService binder, or
 * a direct onDataUpdated call. After that it calls settle and checks m_face and the watch cache
 * kept in shared preferences. The helpers share m_face and the thread snapshot from setUp, so
 * settle must run after any step that posts work and before pixels or the cache are read.
 */
package com.fendaria.cgm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

import com.fendaria.cgm.activities.SettingsActivity;
import com.fendaria.cgm.activities.wear.DataService;
import com.fendaria.cgm.calibration.SimulatedTransmitter;
import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.presentation.model.enums.DexTrendArrow;
import com.fendaria.cgm.presentation_supplement.model.DexWatchData;
import com.fendaria.cgm.presentation_supplement.model.DexWatchEGV;
import com.fendaria.cgm.test.SimulatedCommunicator;
import com.fendaria.cgm.time.AppClock;
import com.google.gson.Gson;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The watch: the phone's DataService puts the watch data on the data layer, the watch face's
 * DataReader takes it and the engine draws value, arrow and graph; RemoteService drives the engine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchTest
{
    /**
     * Time of the newest reading. setUp sets the clock an hour earlier, and START - 3600 also
     * serves as the simulated start passed to every reading and as the time stamped on lowNow.
     */
    private static final long START = 1_700_000_000L;
    /**
     * Width and height of the face in pixels; the proxy surface reports this size, and count,
     * rowOf and white scan within it.
     */
    private static final int SIZE = 320;

    /**
     * lockCanvas on the proxy surface wraps this bitmap, so each frame the engine draws lands here
     * and assertions read it directly.
     */
    private final Bitmap m_face = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
    private CgmApplication m_app;
    /**
     * Threads alive before the test ran; settle waits only for threads outside this set.
     */
    private Set<Thread> m_threads;

    @Before
    public void setUp()
    {
        m_app = (CgmApplication) RuntimeEnvironment.getApplication();
        // Taken before the test starts anything, so settle can tell the app's new worker threads
        // from the runner's own.
        m_threads = new HashSet<>(Thread.getAllStackTraces().keySet());
        AppClock.setFixedTimeSeconds(START - 3600);
        // The CGM provider gets a transmitter id before any simulated reading arrives.
        m_app.m_components.getCgmProvider().setTransmitterId(new TransmitterId("4AB123"));
    }

    @After
    public void tearDown()
    {
        // Later tests in the same JVM must not run at this test's frozen time.
        AppClock.reset();
    }

    @Test
    public void aReadingGoesFromThePhonesDataServiceToTheWatchFaceWhichDrawsIt() throws Exception
    {
        // Pops the application's started-service intents in order, discarding them, until it
        // reaches the one for DataService.
        Intent started;
        do { started = shadowOf(m_app).getNextStartedService(); }
        while (!started.getComponent().getClassName().equals(DataService.class.getName()));
        // The service is built from that same intent and given start id 1; a second start with id
        // 2 comes later.
        ServiceController<DataService> service = Robolectric.buildService(DataService.class, started).create().startCommand(0, 1);
        CGMWatchFace.WatchFaceEngine engine = startWatchFace();
        settle();
        // Two readings 3600 s apart, 240 and then 250, each delivered and settled at its own time.
        reading(START - 3600, 240);
        reading(START, 250);

        DexWatchData data = watchCache();
        assertEquals(250, data.getDisplayGlucose().getGlucoseValue());
        assertEquals(DexTrendArrow.FortyFiveUp, data.getTrendArrow());
        assertEquals(2, data.getEgvs().size());
        // Interactive: a high value in yellow, its arrow, the graph's lines, the older dot white
        int highLineY = rowOf(WatchColorConstants.getHighLineColor());
        // Colour four rows above the high line at the left edge, kept so the last check of the
        // ambient round trip can show it comes back.
        int highZone = m_face.getPixel(0, highLineY - 4);
        assertTrue(count(m_app.getColor(R.color.dex_yellow)) > 100);
        // arrowColor samples the centre of the arrow drawable; over 100 face pixels of that exact
        // colour show the arrow is drawn.
        assertTrue(count(arrowColor(R.drawable.forty_five_up)) > 100);
        // A larger y is lower on the face, so the low line sits under the high line.
        assertTrue(rowOf(WatchColorConstants.getLowLineColor()) > highLineY);
        // Looks for any white pixel with x from 160 to 279 and y from highLineY - 30 to the row
        // above the line, where the older reading's dot is expected.
        assertTrue(white(SIZE / 2, highLineY - 30, SIZE - 40, highLineY));

        // In ambient mode the yellow value and both lines must vanish, while the arrow and the
        // white dot stay and over 1000 pixels take the ambient colour.
        engine.onAmbientModeChanged(true);
        settle();
        assertEquals(0, count(m_app.getColor(R.color.dex_yellow)));
        assertEquals(0, count(WatchColorConstants.getHighLineColor()) + count(WatchColorConstants.getLowLineColor()));
        assertTrue(count(WatchColorConstants.getAmbientColor()) > 1000);
        assertTrue(count(arrowColor(R.drawable.forty_five_up)) > 100);
        assertTrue(white(SIZE / 2, highLineY - 30, SIZE - 40, highLineY));
        engine.onAmbientModeChanged(false);
        settle();
        assertEquals(highZone, m_face.getPixel(0, highLineY - 4));

        // A refresh request from the watch: the phone sends again, stamped with its time now
        AppClock.setFixedTimeSeconds(START + 60);
        // Moving the clock alone sends nothing, so the cache still holds the reading's own time.
        settle();
        assertEquals(START, watchCache().getDisplayGlucose().getUnixTimestamp());
        // Becoming visible is the refresh request; the phone answers with its current time, START
        // + 60, rather than the reading's time.
        engine.onVisibilityChanged(true);
        settle();
        assertEquals(START + 60, watchCache().getDisplayGlucose().getUnixTimestamp());

        // A new graph height from Settings reaches the watch before the next reading
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settings_graph_height).performClick();
        // Picks item 3 of the graph height dialog, which the next assertion shows is 350.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3);
        settle();
        assertEquals(350, watchCache().getTrendGraphHeight());

        // Started again, then destroyed: no reading, settings change or refresh request is sent any more
        service.startCommand(0, 2);
        settle();
        // After destroy, a reading, a settings change to item 2 and a refresh request all follow;
        // the cached time stays START + 60, so none of them reached the watch.
        service.destroy();
        reading(START + 300, 260);
        settings.findViewById(R.id.settings_graph_height).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        engine.onVisibilityChanged(true);
        settle();
        assertEquals(START + 60, watchCache().getDisplayGlucose().getUnixTimestamp());
    }

    @Test
    public void aDestroyedWatchFaceNoLongerDraws() throws Exception
    {
        CGMWatchFace.WatchFaceEngine engine = startWatchFace();
        settle();
        engine.onDestroy();
        // Paints the face blue after destroy, so any later draw would change at least one pixel.
        m_face.eraseColor(Color.BLUE);
        m_app.sendBroadcast(new Intent("CGM_WATCH_REFRESH"));
        settle();
        // All 102400 pixels (320 × 320) must still be blue after the refresh broadcast.
        assertEquals(SIZE * SIZE, count(Color.BLUE));
    }

    @Test
    public void theRemoteServicePassesJsonAndAmbientModeToTheEngine() throws Exception
    {
        startWatchFace();
        // The bound RemoteService's binder is used as a WatchFaceCallback, so the test calls it
        // the way the watch host would.
        WatchFaceCallback remote = (WatchFaceCallback) Robolectric.setupService(RemoteService.class).onBind(new Intent());
        // lowNow is serialised with Gson, so the JSON passes through the binder as a string.
        remote.setWatchData(new Gson().toJson(lowNow()));
        settle();
        assertTrue(count(m_app.getColor(R.color.dex_red)) > 100);
        assertTrue(count(arrowColor(R.drawable.single_down)) > 100);

        remote.setAmbientMode(true);
        settle();
        assertEquals(0, count(m_app.getColor(R.color.dex_red)));
        assertEquals(0, count(WatchColorConstants.getLowLineColor()));
    }

    @Test
    public void aValueNotRenewedForOverTenAndAHalfMinutesLosesItsArrowAndColour() throws Exception
    {
        CGMWatchFace.WatchFaceEngine engine = startWatchFace();
        // Data goes straight to the engine, stamped START - 3600, which is the clock's time at
        // this point.
        engine.onDataUpdated(lowNow());
        // 630 s after the reading is exactly ten and a half minutes, and the arrow is still drawn.
        AppClock.setFixedTimeSeconds(START - 3600 + 630);
        engine.onTimeTick();
        settle();
        assertTrue(count(arrowColor(R.drawable.single_down)) > 100);

        // One second later, at 631 s, both the arrow and the red value must be gone.
        AppClock.setFixedTimeSeconds(START - 3600 + 631);
        engine.onTimeTick();
        settle();
        assertEquals(0, count(arrowColor(R.drawable.single_down)));
        assertEquals(0, count(m_app.getColor(R.color.dex_red)));
    }

    /** A low value (60, under the low level 70) falling, sent at START - 3600. */
    private static DexWatchData lowNow()
    {
        DexWatchEGV low = new DexWatchEGV(START - 3600, DexTrendArrow.SingleDown, 60);
        // The same EGV serves as the graph's only point and as the displayed value.
        return new DexWatchData(Collections.singletonList(low), low, 400, 70, 200, true, 0, false);
    }

    /** The watch host's part: create the engine on a surface over m_face and give it its shape. */
    private CGMWatchFace.WatchFaceEngine startWatchFace()
    {
        // The proxy answers lockCanvas with a new Canvas on m_face and getSurfaceFrame with a 320
        // by 320 rect; every other call returns null, so unlockCanvasAndPost does nothing and a
        // drawing is visible as soon as it is made.
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {SurfaceHolder.class},
                (proxy, method, args) -> method.getName().equals("lockCanvas") ? new Canvas(m_face)
                        : method.getName().equals("getSurfaceFrame") ? new Rect(0, 0, SIZE, SIZE) : null);
        CGMWatchFace.WatchFaceEngine engine = (CGMWatchFace.WatchFaceEngine) Robolectric.setupService(CGMWatchFace.class).onCreateEngine();
        // The engine gets its surface first and then empty insets, as the host would give them.
        engine.onCreate(holder);
        engine.onApplyWindowInsets(new WindowInsets.Builder().build());
        return engine;
    }

    private void reading(long time, int value) throws InterruptedException
    {
        // The clock moves first so that the reading arrives at its own time.
        AppClock.setFixedTimeSeconds(time);
        ((SimulatedCommunicator) m_app.m_components.getTxMediator())
                .simulateConnectionSuccess(SimulatedTransmitter.connect(time, START - 3600, value, 6, 1.5));
        settle();
    }

    /** Runs the main looper until the app's unnamed worker threads started in this test have ended. */
    private void settle() throws InterruptedException
    {
        // Repeats until one whole pass finds neither a live worker nor queued main-looper work.
        for (boolean busy = true; busy; )
        {
            shadowOf(Looper.getMainLooper()).idle();
            busy = false;
            for (Thread thread : Thread.getAllStackTraces().keySet())
            {
                // A thread counts only if it is new, alive and has the JVM's default "Thread-"
                // name for an unnamed thread. It is joined for up to 100 ms, and the loop then
                // runs again because the worker may have posted to the main looper.
                if (!m_threads.contains(thread) && thread.getName().startsWith("Thread-") && thread.isAlive()) { thread.join(100); busy = true; }
            }
            // Work a worker posted after the idle above keeps the loop going.
            busy |= !shadowOf(Looper.getMainLooper()).isIdle();
        }
    }

    /** What the watch face's DataReader last took from the data layer (its cache). */
    private DexWatchData watchCache()
    {
        // Reads the JSON stored under "GLUCOSE_DATA" in the watch preferences; Gson returns null
        // when the key is absent.
        return new Gson().fromJson(m_app.getSharedPreferences("com.fendaria.FOLLOW_WATCH_PREFERENCES", Context.MODE_PRIVATE)
                .getString("GLUCOSE_DATA", null), DexWatchData.class);
    }

    private int arrowColor(int drawable)
    {
        Bitmap arrow = BitmapFactory.decodeResource(m_app.getResources(), drawable);
        // The centre pixel stands for the arrow's colour; count matches it exactly.
        return arrow.getPixel(arrow.getWidth() / 2, arrow.getHeight() / 2);
    }

    private int count(int color)
    {
        int[] pixels = new int[SIZE * SIZE];
        // Copies all 102400 pixels row by row, with a stride of SIZE; only exact ARGB matches are
        // counted, so blended edge pixels are left out.
        m_face.getPixels(pixels, 0, SIZE, 0, 0, SIZE, SIZE);
        int n = 0;
        for (int pixel : pixels) { n += pixel == color ? 1 : 0; }
        return n;
    }

    /** The first row of the face's middle column in this colour. */
    private int rowOf(int color)
    {
        for (int y = 0; y < SIZE; y++) { if (m_face.getPixel(SIZE / 2, y) == color) { return y; } }
        // -1 means the middle column has no pixel of that colour.
        return -1;
    }

    private boolean white(int left, int top, int right, int bottom)
    {
        for (int x = left; x < right; x++)
        {
            // Top is clamped to 0 so a line near the top edge cannot make getPixel go out of
            // range; right and bottom are exclusive.
            for (int y = Math.max(top, 0); y < bottom; y++) { if (m_face.getPixel(x, y) == Color.WHITE) { return true; } }
        }
        return false;
    }
}
