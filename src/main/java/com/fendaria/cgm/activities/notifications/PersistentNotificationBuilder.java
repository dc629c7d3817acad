/*
 * Keeps one ongoing notification in step with CGM data updates, posted under a fixed ID. Each
 * rebuild happens on construction and on every evCgmData call. It re-reads the session flags from
 * the presentation extension and draws a three-hour trend graph into a bitmap. It then posts
 * either a quick-glance notification with glucose text, trend arrow and graph, or a plain
 * app-running notification. The three flags and the graph bitmap are instance state written by
 * drawGraphBasedOnSessionState and drawGraph and read later in the same pass, so the flags are set
 * before the graph is drawn and the notification posted.
 */
package com.fendaria.cgm.activities.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.fendaria.cgm.MMOLUtil;
import com.fendaria.cgm.activities.ActivitiesConnections;
import com.fendaria.cgm.activities.BitmapLeaser;
import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.activities.TheApplicationContext;
import com.fendaria.cgm.activities.TrendActivity;
import com.fendaria.cgm.activities.TrendGraphTimeScale;
import com.fendaria.cgm.activities.TrendGraphView;
import com.fendaria.cgm.presentation.CgmPresentation.CgmDataUpdateCallback;
import com.fendaria.cgm.presentation.CgmPresentation.EvCgmDataUpdate;
import com.fendaria.cgm.presentation.model.enums.DexTrendArrow;
import com.fendaria.cgm.presentation_supplement.CgmPresentationExtension;
import com.fendaria.cgm.time.AppClock;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.tech_support_logger.TechSupportLogger;

public class PersistentNotificationBuilder implements CgmDataUpdateCallback {

    /**
     * Both notification kinds are posted under this ID, so posting one replaces whichever of the
     * two is showing.
     */
    public static final int PERSISTENT_NOTIFICATION_ID = 100;
    /**
     * Window for the quick-glance view: 3 × 60 × 60 = 10800 seconds since the stored last-EGV
     * timestamp.
     */
    private static final int THREE_HOURS_IN_SECONDS = 10800;
    /**
     * Bounds used by getEgv: readings above 400 show the high text, readings below 40 show the low
     * text or, at 20 and under, dashes.
     */
    private static final int MAXIMUM_EGV_DISPLAYED = 400;
    private static final int MINIMUM_EGV_DISPLAYED = 40;
    private static final int MINIMUM_GLUCOSE_VALUE = 20;
    /**
     * Pixel size of the graph. It is static, so it is worked out on the first drawGraph call in
     * the process and reused by every instance; 0 means not yet computed.
     */
    private static int displayWidth = 0;
    private static int displayHeight = 0;
    private final Context m_context;
    /**
     * Set by drawGraph and placed only in the expanded view by getQuickGlanceNotification.
     */
    private Bitmap m_graphBitmap;
    private boolean m_persistentNotificationsAreOn;
    /**
     * These three flags must all be true for updateNotification to choose the quick-glance
     * notification; each rebuild recomputes them.
     */
    private boolean m_hasValidEgvBeenReceived;
    private boolean m_hasBeenLessThanThreeHoursSinceLastEgv;

    public PersistentNotificationBuilder(Context context) {
        m_context = context;
        // A notification is posted right away, before any CGM update arrives.
        drawGraphBasedOnSessionState();
    }

	/**
	 * <p>Draws the three-hour trend graph onto a Bitmap, which is shown as an image in the
	 * expanded notification view, then updates the notification.</p>
	 */
	private void drawGraph() {
        DisplayMetrics displayMetrics = m_context.getResources().getDisplayMetrics();

        // Height is 192 dp converted to pixels, and width is twice that; at a density of 2.0 this
        // gives a 768 × 384 pixel graph.
        if (displayWidth == 0) {
            displayHeight = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 192,
                    displayMetrics);
            displayWidth = 2 * displayHeight;
        }

        TrendGraphView graphView = new TrendGraphView(m_context, null);
        graphView.setTimeScale(TrendGraphTimeScale.ThreeHours);
        graphView.setShadingEnabled(true);
        graphView.setUpGraphDimensions(displayWidth, displayHeight);

        //Graph drawn onto the notification bitmap.
        Canvas canvas = new Canvas();
        // The bitmap comes from BitmapLeaser at the graph size, and the view draws into it through
        // the canvas.
        Bitmap notificationBitmap = BitmapLeaser.getNotificationBitmap(displayWidth, displayHeight);
        graphView.drawToBitmap(canvas, notificationBitmap);

        // The bitmap kept for the notification is the one the view reports after drawing.
        m_graphBitmap = graphView.getBitmap();

        // Posting happens here, so every redraw also re-posts the notification.
        updateNotification();
    }

    /**
     * Refreshes the three flags, then redraws and re-posts.
     */
    private void drawGraphBasedOnSessionState() {
        CgmPresentationExtension ex = ActivitiesConnections.instance().getCgmPresentationExtension();
        m_hasValidEgvBeenReceived = ex.hasCompletedSensorWarmUpAtLeastOnce();
        m_persistentNotificationsAreOn = ex.getKeyValues().getPersistentNotification();
        long currentTimeStamp = SystemTime.getCurrentSystemTime().getTimeInSeconds();
        // When the sensor insertion time is known, the stored last-EGV timestamp is moved to now,
        // so the three-hour check below passes; otherwise the earlier stored value decides.
        if (ex.getSensorInsertionTime() != SystemTime.Unknown) {
            ex.getKeyValues().setLastEgvTimeStamp(currentTimeStamp);
        }
        // Example: a stored timestamp 10799 seconds old gives true, and one 10800 seconds old
        // gives false.
        m_hasBeenLessThanThreeHoursSinceLastEgv = (currentTimeStamp - ex.getKeyValues().getLastEgvTimeStamp() < THREE_HOURS_IN_SECONDS);

        drawGraph();
    }

    /**
     * Static, so it can be built without an instance. It carries no glucose data, and touching it
     * opens the package's launch activity.
     */
    public static Notification getAppRunningNotification() {
        Context appContext = TheApplicationContext.getApplicationContext();
        Intent intent = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());

        Notification.Builder builder = PersistentNotificationBuilder.getPersistentNotificationBuilder();
        builder.setSmallIcon(R.drawable.notification_icon);
        builder.setOnlyAlertOnce(true);
        builder.setContentTitle(appContext.getString(R.string.app_is_running));
        builder.setContentText(appContext.getString(R.string.touch_to_open));
        builder.setShowWhen(false);
        builder.setContentIntent(PendingIntent.getActivity(appContext, 0, intent, 0));
        builder.setPriority(Notification.PRIORITY_LOW);
        return builder.build();
    }

    /**
     * Maps a raw value to its display text: 30 gives the low text, 20 or 15 give triple dashes,
     * 401 gives the high text, and 40 through 400 go through MMOLUtil.getDisplayValue.
     */
    private String getEgv(int egv) {
        if (egv < MINIMUM_EGV_DISPLAYED) {
            return egv > MINIMUM_GLUCOSE_VALUE ? m_context.getString(R.string.glucose_alert_text_low) : m_context.getString(R.string.dex_common_triple_dashes);
        } else if (egv > MAXIMUM_EGV_DISPLAYED) {
            return m_context.getString(R.string.glucose_alert_text_high);
        }
        return MMOLUtil.getDisplayValue(egv);
    }

    /**
     * From O a notification must name a channel, so the persistent channel ID is passed there;
     * older versions take only the context.
     */
    private static Notification.Builder getPersistentNotificationBuilder() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                new Notification.Builder(TheApplicationContext.getApplicationContext(),
                NotificationChannelManager.PERSISTENT_NOTIFICATION_CHANNEL) :
                new Notification.Builder(TheApplicationContext.getApplicationContext());
    }

    /**
     * Reads the current EGV and trend arrow and fills a collapsed view and a separate expanded
     * view from the same layout. Only the expanded view gets the graph bitmap.
     */
    private Notification getQuickGlanceNotification() {
        CgmPresentationExtension ex = ActivitiesConnections.instance().getCgmPresentationExtension();
        int egv = ex.getCurrentCgmStateInformation().getEgv();
        String units = MMOLUtil.getEGVUnits();
        DexTrendArrow trendArrow = ex.getCurrentCgmStateInformation().getTrendArrow();

        // The timestamp view is always given empty text.
        String timestamp = "";

        Notification.Builder persistentBuilder = getPersistentNotificationBuilder();

        RemoteViews smallView = new RemoteViews(m_context.getPackageName(), R.layout.persistent_notification);
        setNotificationValues(egv, units, trendArrow, timestamp, smallView);

        persistentBuilder.setContent(smallView);
        persistentBuilder.setSmallIcon(R.drawable.ic_persistent_notification);
        persistentBuilder.setOngoing(true);
        persistentBuilder.setOnlyAlertOnce(true);
        persistentBuilder.setPriority(Notification.PRIORITY_MAX);
        persistentBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
        persistentBuilder.setColor(Color.TRANSPARENT);
        persistentBuilder.setCategory(Notification.CATEGORY_SYSTEM);

        RemoteViews persistentRemoteViews = new RemoteViews(m_context.getPackageName(), R.layout.persistent_notification);
        setNotificationValues(egv, units, trendArrow, timestamp, persistentRemoteViews);

        persistentRemoteViews.setImageViewBitmap(R.id.notification_trend_graph, m_graphBitmap);

        Intent intent = new Intent(m_context, TrendActivity.class);
        // FLAG_UPDATE_CURRENT keeps an existing matching PendingIntent but replaces its extras
        // with this intent's.
        intent.putExtra("RecheckAppCompat", true);

        PendingIntent pendingIntent = PendingIntent.getActivity(m_context,
                0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        persistentBuilder.setContentIntent(pendingIntent);

        persistentBuilder.setWhen(AppClock.currentTimeMilliseconds());

        Notification notification = persistentBuilder.build();
        // Assigned after build, so the expanded view is the one carrying the graph; the builder's
        // content view stays the collapsed layout.
        notification.bigContentView = persistentRemoteViews;

        return notification;
    }

    /**
     * Maps each arrow direction to its drawable. None, NotComputable and RateOutOfRange map to the
     * empty drawable, and 0 is returned only for a value that no case matches.
     */
    public static int getTrendArrow(DexTrendArrow trendArrow) {
        switch (trendArrow) {
            case DoubleUp:
                return R.drawable.arrow_up_two;

            case SingleUp:
                return R.drawable.arrow_up_one;

            case FortyFiveUp:
                return R.drawable.arrow_up_forty_five;

            case Flat:
                return R.drawable.arrow_flat;

            case FortyFiveDown:
                return R.drawable.arrow_down_forty_five;

            case SingleDown:
                return R.drawable.arrow_down_one;

            case DoubleDown:
                return R.drawable.arrow_down_two;

            case None:
            case NotComputable:
            case RateOutOfRange:
                return R.drawable.nothing;
        }
        return 0;
    }

    /**
     * Fills the glucose, units, arrow and timestamp views of one RemoteViews; both the collapsed
     * and the expanded view go through here.
     */
    private void setNotificationValues(int egv, String units, DexTrendArrow trendArrow, String timestamp, RemoteViews remoteViews) {
        if (MMOLUtil.isAppMMOL()) {
            // Only a numeric value gets the span; the dashes, low and high texts are set as plain
            // strings.
            if (!getEgv(egv).equals(m_context.getString(R.string.dex_common_triple_dashes)) && !getEgv(egv).equals(m_context.getString(R.string.glucose_alert_text_low)) && !getEgv(egv).equals(m_context.getString(R.string.glucose_alert_text_high))) {
                SpannableString glucose = new SpannableString(getEgv(egv));
                // Resizes just the last character to 21 dip (true marks the size as dip); for a
                // three-character value only the third character changes.
                glucose.setSpan(new AbsoluteSizeSpan(21, true), getEgv(egv).length() - 1, getEgv(egv).length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                remoteViews.setTextViewText(R.id.glucose_value, glucose);
            }
            else {
                remoteViews.setTextViewText(R.id.glucose_value, getEgv(egv));
            }
        }
        else {
            remoteViews.setTextViewText(R.id.glucose_value, getEgv(egv));
        }

        // With dashes the units are blanked and the arrow hidden, while the low and high texts
        // still show units and the arrow.
        remoteViews.setTextViewText(R.id.glucose_units, getEgv(egv).equals(m_context.getString(R.string.dex_common_triple_dashes))?"":units);
        remoteViews.setImageViewResource(R.id.trend_arrow, getEgv(egv).equals(m_context.getString(R.string.dex_common_triple_dashes))?R.drawable.nothing: getTrendArrow(trendArrow));
        remoteViews.setTextViewText(R.id.timestamp, timestamp);
    }

    private void updateNotification() {
        NotificationManager notificationManager =
                (NotificationManager) m_context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification;

        // If any of the three flags is false, the app-running notification replaces the
        // quick-glance one under the same ID.
        if (m_persistentNotificationsAreOn && m_hasValidEgvBeenReceived && m_hasBeenLessThanThreeHoursSinceLastEgv) {
            notification = getQuickGlanceNotification();
        } else {
            notification = getAppRunningNotification();
        }
        notificationManager.notify(PERSISTENT_NOTIFICATION_ID, notification);

        // The current CGM state is logged on every post, whichever notification was chosen.
        TechSupportLogger.logQuickGlanceNotificationUpdate(ActivitiesConnections.instance().getCgmPresentationExtension().getCurrentCgmStateInformation());
    }

    @Override
    public void evCgmData(EvCgmDataUpdate cgmData) {
        drawGraphBasedOnSessionState();
    }
}
