/*
 * Each test starts from a sensor session begun at START with the clock fixed, location permissions
 * granted and a first connection that answers the start command. reading() moves the clock five
 * minutes per call, delivers a simulated reading and idles the main looper so screens update.
 * Tests build trend, settings, stop-sensor, video and meter-entry activities directly, check what
 * the trend graph reports through its content description and pixels, and follow started intents
 * from screen to screen. tearDown resets the clock.
 */
package com.fendaria.cgm;

import static android.Manifest.permission.ACCESS_BACKGROUND_LOCATION;
import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static com.fendaria.cgm.calibration.SimulatedTransmitter.pendingCommands;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Toolbar;
import android.widget.VideoView;

import com.fendaria.cgm.activities.ActivitiesConnections;
import com.fendaria.cgm.activities.MeterEntryActivity;
import com.fendaria.cgm.activities.SettingsActivity;
import com.fendaria.cgm.activities.StopSensorActivity;
import com.fendaria.cgm.activities.TrendActivity;
import com.fendaria.cgm.activities.VideoViewActivity;
import com.fendaria.cgm.activities.event_entry.EventEntryActivity;
import com.fendaria.cgm.calibration.SimulatedTransmitter;
import com.fendaria.cgm.presentation.model.DexTransmitterId;
import com.fendaria.cgm.presentation.model.enums.DexDisplayState;
import com.fendaria.cgm.presentation_supplement.CgmPresentationExtension;
import com.fendaria.cgm.region1.mgdl.R;
import com.fendaria.cgm.test.SimulatedCommunicator;
import com.fendaria.cgm.time.AppClock;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.tx.backfill.CrcCalculator;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The screens of a sensor session from the app's own start, with readings from the app's
 * transmitter simulator: trend (portrait and landscape), stop sensor with its video, and meter
 * entry into calibration.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApplication.class)
public class SessionScreensTest
{
    private static final long START = 1_700_000_000L;
    private final CgmApplication m_app = (CgmApplication) RuntimeEnvironment.getApplication();
    private final SimulatedCommunicator m_simulator = (SimulatedCommunicator) m_app.m_components.getTxMediator();
    private final CgmPresentationExtension m_ext = ActivitiesConnections.instance().getCgmPresentationExtension();
    /**
     * Current simulated time in seconds; moved by reading() and once by the meter test, so the
     * first reading falls at START + 300.
     */
    private long m_now = START;

    @Before
    public void setUp()
    {
        AppClock.setFixedTimeSeconds(START);
        shadowOf(m_app).grantPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION, ACCESS_BACKGROUND_LOCATION);
        m_ext.setTransmitterId(new DexTransmitterId("4AB123"));
        m_ext.startSensor(new SystemTime(START));
        // The trailing start response is what the simulated transmitter answers to the sensor
        // start.
        m_simulator.simulateConnectionSuccess(SimulatedTransmitter.connect(START, START, 5, 2, 0, startResponse()));
    }

    @After
    public void tearDown()
    {
        AppClock.reset();
    }

    @Test
    public void trendShowsTheDisplayStateThenTheReadingWithItsArrowAndLeadsOnFromItsMenuAndDrawer()
    {
        TrendActivity trend = Robolectric.buildActivity(TrendActivity.class).setup().get();
        idle();
        // Before any reading the graph reports the display state's name in place of a value.
        assertEquals(DexDisplayState.StartUpPeriod.name(), drawn(trend));
        assertEquals(View.INVISIBLE, trend.findViewById(R.id.alertSoundStatus).getVisibility());
        reading(142, 1.5);
        // Value, unit and arrow name together; a rate of 1.5 gives FortyFiveUp, and the other
        // tests show 0 giving Flat and −3.5 DoubleDown.
        assertEquals("142 mg/dL FortyFiveUp", drawn(trend));
        assertEquals(View.VISIBLE, trend.findViewById(R.id.alertSoundStatus).getVisibility());
        // A tap shows its prompt until the refresh 2.5 s later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        trend.findViewById(R.id.alertSoundStatus).performClick();
        assertEquals(View.VISIBLE, trend.findViewById(R.id.alert_sound_icon_tooltip).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(View.GONE, trend.findViewById(R.id.alert_sound_icon_tooltip).getVisibility());

        Toolbar toolbar = (Toolbar) trend.findViewById(R.id.toolbar_trend);
        // True means the menu handled the item, and handling it starts event entry.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_event, 0));
        assertEquals(EventEntryActivity.class.getName(), shadowOf(trend).getNextStartedActivity().getComponent().getClassName());
        trend.findViewById(R.id.stop_sensor_list_item).performClick();
        // The drawer starts the stop screen only after a delay, which 300 ms of idling covers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(StopSensorActivity.class.getName(), shadowOf(trend).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "land")
    public void trendInLandscapeShowsTheGraphAlone()
    {
        reading(120, 0);
        TrendActivity trend = Robolectric.buildActivity(TrendActivity.class).setup().get();
        // The landscape qualifier must reach the activity's static flag, and its layout then has
        // no toolbar.
        assertTrue(TrendActivity.THIS_CYCLE_LANDSCAPE);
        assertNull(trend.findViewById(R.id.toolbar_trend));
        assertEquals("120 mg/dL Flat", drawn(trend));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theGraphsTopFollowsTheChosenGraphHeightAndItsHeaderFitsTheScreen()
    {
        // Two readings at START + 300 and + 600; the later one, 58, is what the graph reports.
        reading(150, 0);
        reading(58, -3.5);
        TrendActivity trend = Robolectric.buildActivity(TrendActivity.class).setup().get();
        View graph = trend.findViewById(R.id.trend_graph);
        Bitmap at400 = draw(graph);
        assertEquals("58 mg/dL DoubleDown", graph.getContentDescription().toString());
        // The header's last letter ends before the right edge.
        for (int y = 0; y < at400.getHeight() / 7; y++)
        {
            assertEquals(Color.WHITE, at400.getPixel(at400.getWidth() - 1, y));
            assertEquals(Color.WHITE, at400.getPixel(at400.getWidth() - 2, y));
        }

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settings_graph_height).performClick();
        // The third item of the height dialog, which must store 300.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        assertEquals(300, m_ext.getKeyValues().getGraphHeight());
        // The reading of 150 stands higher under a top of 300 than under 400.
        int gray = m_app.getColor(R.color.dex_gloomy_gray);
        assertTrue(rowOf(draw(graph), gray) < rowOf(at400, gray) - 10);
    }

    @Test
    public void stopSensorShowsTheVideoAndHelpThenEndsTheSession()
    {
        reading(110, 0);
        StopSensorActivity stop = Robolectric.buildActivity(StopSensorActivity.class).setup().get();
        // The handlers take no view argument in use here, so null is passed.
        stop.onClickHelpTipRemoval(null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        stop.onClickHelpTipInsertion(null);
        // The insertion help's started intent builds the video screen, as the app would open it.
        VideoViewActivity video = Robolectric.buildActivity(VideoViewActivity.class, shadowOf(stop).getNextStartedActivity()).setup().get();
        VideoView player = (VideoView) video.findViewById(R.id.videoView);
        assertTrue(shadowOf(player).getVideoURIString().startsWith(m_app.getString(R.string.sensor_insertion_video_url)));
        // A completion call stands for playback ending; the screen then returns RESULT_OK and
        // finishes.
        shadowOf(player).getOnCompletionListener().onCompletion(new MediaPlayer());
        assertEquals(Activity.RESULT_OK, shadowOf(video).getResultCode());
        assertTrue(video.isFinishing());

        stop.findViewById(R.id.actualPositive).performClick();
        assertTrue(stop.isFinishing());
        assertEquals(SystemTime.Unknown, m_ext.getSensorInsertionTime());
        assertEquals(DexDisplayState.SensorRemoved, m_ext.getCurrentCgmStateInformation().getDisplayState());
        // m_now is START + 300 here, after the one reading.
        assertEquals(1, pendingCommands(m_simulator, m_now, START));
        // Without a session the drawer's stop item leads nowhere.
        TrendActivity trend = Robolectric.buildActivity(TrendActivity.class).setup().get();
        trend.findViewById(R.id.stop_sensor_list_item).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNull(shadowOf(trend).getNextStartedActivity());
    }

    @Test
    public void aMeterValueCalibratesAndGoesToTheTransmitter()
    {
        reading(100, 0);
        // The clock moves 60 s past the reading with no new reading, to START + 360.
        m_now += 60;
        AppClock.setFixedTimeSeconds(m_now);
        TrendActivity trend = Robolectric.buildActivity(TrendActivity.class).setup().get();
        ((Toolbar) trend.findViewById(R.id.toolbar_trend)).getMenu().performIdentifierAction(R.id.action_meter, 0);
        Intent intent = shadowOf(trend).getNextStartedActivity();
        MeterEntryActivity meter = Robolectric.buildActivity(MeterEntryActivity.class, intent).setup().get();
        ((EditText) meter.findViewById(R.id.meter_entry_value)).setText("200");
        meter.findViewById(R.id.actualPositive).performClick();
        assertTrue(meter.isFinishing());
        assertEquals(200, m_ext.getLastCalibration().getMeterValue());
        // In calibration the shown value becomes 70 % meter and 30 % reading.
        assertEquals(170, m_ext.getCurrentCgmStateInformation().getEgv());
        assertEquals(1, pendingCommands(m_simulator, m_now, START));
    }

    @Test
    public void aMeterEntryThatIsNoNumberIsRefusedAndFromANotificationItReturnsToTrend()
    {
        reading(100, 0);
        MeterEntryActivity meter = Robolectric.buildActivity(MeterEntryActivity.class,
                new Intent().putExtra("LAUNCHED_FROM_NOTIFICATION", true)).setup().get();
        // Empty, non-numeric and zero entries; each press must be refused, so the screen stays
        // open and stores no meter.
        for (String text : new String[]{"", "abc", "0"})
        {
            ((EditText) meter.findViewById(R.id.meter_entry_value)).setText(text);
            meter.findViewById(R.id.actualPositive).performClick();
        }
        assertFalse(meter.isFinishing());
        assertEquals(0, m_ext.getMetersFromCurrentSession().size());
        // Cancelling a screen opened from a notification starts trend instead of only closing.
        meter.findViewById(R.id.actualNegative).performClick();
        assertEquals(TrendActivity.class.getName(), shadowOf(meter).getNextStartedActivity().getComponent().getClassName());
    }

    private void reading(int egv, double rate)
    {
        // 300 s per reading, so the n-th call lands at START + 300 × n in tests that do not move
        // m_now otherwise.
        m_now += 300;
        AppClock.setFixedTimeSeconds(m_now);
        m_simulator.simulateConnectionSuccess(SimulatedTransmitter.connect(m_now, START, egv, 6, rate));
        // Idling lets the new reading reach the screens before the test reads them.
        idle();
    }

    /** The transmitter's answer to the start command: opcode 39, status 0, CRC-16 last. */
    private static byte[] startResponse()
    {
        // Five bytes: three single bytes put in order, then at index 3 the CrcCalculator result
        // cut to a short and written little-endian, low byte first; the absolute putShort leaves
        // the position alone, and array() returns all five bytes.
        ByteBuffer buffer = ByteBuffer.allocate(5).order(ByteOrder.LITTLE_ENDIAN).put((byte) 39).put((byte) 0).put((byte) 0);
        return buffer.putShort(3, (short) CrcCalculator.calculate(buffer, 3)).array();
    }

    /** What the trend graph writes at its top when drawn. */
    private static String drawn(TrendActivity trend)
    {
        View graph = trend.findViewById(R.id.trend_graph);
        // Drawn first so the description reflects the graph's current state.
        draw(graph);
        return graph.getContentDescription().toString();
    }

    private static Bitmap draw(View view)
    {
        // The view must already be laid out, since createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The first row of the bitmap with a pixel of the colour. */
    private static int rowOf(Bitmap bitmap, int color)
    {
        for (int y = 0; y < bitmap.getHeight(); y++)
        {
            for (int x = 0; x < bitmap.getWidth(); x++)
            {
                // Row-major scan, so the result is the topmost row holding the colour, or −1 when
                // none does.
                if (bitmap.getPixel(x, y) == color) { return y; }
            }
        }
        return -1;
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
