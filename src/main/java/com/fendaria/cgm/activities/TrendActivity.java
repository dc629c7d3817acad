/*
 * Hosts the main glucose trend screen: a portrait layout with toolbar and side drawer, or a bare
 * landscape layout, whose meter, share and alert-sound icons are refreshed whenever the
 * presentation layer reports new CGM data. onCreate picks the layout and may hand off to the
 * app-compatibility screen. onResume checks location permission, starts services, registers the
 * data callback, and then shows either what's-new or the legal-agreement and password checks.
 * onPause unregisters the callback and stamps m_savedTime, which checkTime later pairs with
 * m_stayedOnTrendScreen to detect a long stay in the background. Legal-agreement checks run on
 * worker threads through ShareService, and only their dialog work returns to the UI thread.
 */
package com.fendaria.cgm.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.fendaria.cgm.activities.alertsettings.AlertsActivity;
import com.fendaria.cgm.activities.event_entry.EventEntryActivity;
import com.fendaria.cgm.activities.notifications.NotificationManager;
import com.fendaria.cgm.activities.share.RemoteMonitoringTutorialActivity;
import com.fendaria.cgm.activities.share.ShareMainActivity;
import com.fendaria.cgm.activities.support.ActivitiesPermissionHelper;
import com.fendaria.cgm.MMOLUtil;
import com.fendaria.cgm.appcompatability.webservice_exceptions.BaseWSException;
import com.fendaria.cgm.presentation.CgmPresentation;
import com.fendaria.cgm.presentation.model.enums.DexDisplayState;
import com.fendaria.cgm.logging.AppLog;
import com.fendaria.cgm.presentation_supplement.CgmPresentationExtension;
import com.fendaria.cgm.share.ShareService;
import com.fendaria.cgm.share.webservice.oauth.OAuthHandler;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.time.AppClock;
import com.flurry.android.FlurryAgent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit.RetrofitError;

/**
 * The toolbar, drawer, alert-sound views and m_context are assigned only in the portrait branch of
 * onCreate, so code that touches them is gated by THIS_CYCLE_LANDSCAPE or by the current
 * orientation.
 */
public class TrendActivity extends FragmentActivity
{
	/**
	 * Tooltip container that the alert-sound icon shows on tap; like the views declared at the end
	 * of the class, it is assigned only in portrait.
	 */
	View m_alertSoundTooltipView;
	
    /**
     * Seconds from SystemTime, stamped in onCreate on a fresh start, in onPause and in every
     * checkTime call, and restored from the bundle under "NOW".
     */
    private long m_savedTime;
    /**
     * 600 seconds; checkTime compares the gap since m_savedTime against it.
     */
    private final long BACKGROUND_TRIGGER = TimeUnit.MINUTES.toSeconds(10);
    private Handler m_handler = new Handler();
    /**
     * True when the intent carried INTERNALCHECK or the saved state says so; while it is true,
     * checkAppCompatibilityStatus does not leave this screen.
     */
    private boolean m_internalCheckOccurred = false;
    /**
     * Set true on onResume's normal path and cleared by the navigation handlers before they start
     * another screen, so checkTime reports a long absence only after a return from the background,
     * not from one of this screen's own screens.
     */
    boolean m_stayedOnTrendScreen = false;
    /**
     * Cleared by refreshAlertSoundVisibility in states where the icon is hidden;
     * refreshAlertSoundStatus then returns at once.
     */
    private boolean m_alertSoundIconVisible = true;
    /**
     * Drives m_refreshAlertSoundIcon every 2000 ms while this screen is resumed in portrait.
     */
    private HandlerIntervalTask m_refreshAlertSoundIconTask = new HandlerIntervalTask(this);
    private static final String INTERNALCHECK = "INTERNALCHECK";

    /**
     * Static, so it reflects the orientation picked by the most recent onCreate of any instance;
     * refreshUi and the data callback read it to skip portrait-only work.
     */
    public static boolean THIS_CYCLE_LANDSCAPE = false;

    private static final int INVALID_IMAGE_ID = -1;
    private static final int EMPTY_IMAGE_ID = 0;
    /**
     * Last drawable applied to the alert-sound icon; -1 differs from both values
     * refreshAlertSoundStatus can pick, so its first call always applies one.
     */
    private int m_currentImageId = INVALID_IMAGE_ID;

    /**
     * 3000 seconds; an alert start older than this is no longer reported.
     */
    private static final long TEN_READINGS_SECONDS = TimeUnit.MINUTES.toSeconds(50);

    private Toolbar toolbar;
    private DrawerLayout m_drawerLayout;
    Context m_context;

    /**
     * Registered in onResume and removed in onPause, so updates reach only a resumed screen.
     * performFlurryWork reads m_context, which only the portrait branch of onCreate assigns, hence
     * the landscape skip.
     */
    private CgmPresentation.CgmDataUpdateCallback m_refreshCallback = new CgmPresentation.CgmDataUpdateCallback()
    {
		@Override
		public void evCgmData(CgmPresentation.EvCgmDataUpdate cgmData)
		{
			refreshUi();
			if(!THIS_CYCLE_LANDSCAPE)
			{
				performFlurryWork();
			}
		}
    };

    /**
     * These initializers run during construction and read the OAuth endpoint and id from the
     * stored key values; m_oauthHandler is built once per activity instance.
     */
    String url = ActivitiesConnections.instance().getCgmPresentationExtension().getKeyValues().getOAuthUrl();
    String guid = ActivitiesConnections.instance().getCgmPresentationExtension().getKeyValues().getOAuthID();
    OAuthHandler m_oauthHandler = new OAuthHandler( url, guid );
    /**
     * Set on the UI thread once the legal popup is showing and cleared by its dismiss listener;
     * showLegalAgreementsChangedPopup returns early while it is true.
     */
    boolean legalAgreementPopupVisible = false;

    private ActivitiesPermissionHelper m_activitiesPermissionHelper;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // On recreation the saved-state bundle read below overrides this value.
        m_internalCheckOccurred = intent.hasExtra(INTERNALCHECK);
        CgmPresentationExtension cgmEx = ActivitiesConnections.instance().getCgmPresentationExtension();
        if(intent.hasExtra("RecheckAppCompat"))
        {
            // Stamping the next check with the current time means the stored schedule in effect no
            // longer defers it, so checkAppCompatibilityStatus goes on to its network test unless
            // m_internalCheckOccurred is set.
            cgmEx.getKeyValues().setNextAppCompatabilityCheck(SystemTime.getCurrentSystemTime().getTimeInSeconds());
            if(checkAppCompatibilityStatus())
            {
                // The compatibility screen was started and this activity finished, so no layout is
                // set and the permission helper is not fetched.
                return;
            }
        }
        if (savedInstanceState != null)
        {
            m_savedTime = savedInstanceState.getLong("NOW");
            m_internalCheckOccurred = savedInstanceState.getBoolean("m_internalCheckOccurred");
            m_stayedOnTrendScreen = savedInstanceState.getBoolean("m_stayedOnTrendScreen");
        }
        else
        {
            // A fresh start stamps now, so a later checkTime measures from creation.
            saveTime();
        }

        // Landscape uses a layout without toolbar or drawer, and none of the view fields below are
        // assigned on that path.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            THIS_CYCLE_LANDSCAPE = true;
        	setContentView(R.layout.activity_landscape_trend);
        }
        else
        {
            THIS_CYCLE_LANDSCAPE = false;
        	setContentView(R.layout.activity_trend);

            toolbar = (Toolbar) this.findViewById(R.id.toolbar_trend);
            toolbar.inflateMenu(R.menu.menu_trendscreen);
            toolbar.hideOverflowMenu();

            toolbar.setNavigationContentDescription(R.string.main_screen_text_35);
            toolbar.setNavigationIcon(R.drawable.ic_menu);
            toolbar.setNavigationOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    m_drawerLayout.openDrawer(GravityCompat.START);
                    final View titleBarLabel = m_drawerLayout.findViewById(R.id.menu_title);
                    // Each opening of the drawer this way installs a new touch listener, with its
                    // own tap counter, in place of the previous one.
                    addDebugGestureRecognizerToView(titleBarLabel);
                }
            });

            m_drawerLayout = (DrawerLayout) this.findViewById(R.id.drawer_layout);
            m_drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener()
            {
                @Override
                public void onDrawerSlide(View drawerView, float slideOffset)
                {
                }

                @Override
                public void onDrawerOpened(View drawerView)
                {
                    // Works out again on every opening whether the stop-sensor entry is enabled.
                    refreshMenuList();
                }

                @Override
                public void onDrawerClosed(View drawerView)
                {
                }

                @Override
                public void onDrawerStateChanged(int newState)
                {
                }
            });

            // Application context that performFlurryWork uses to resolve event names.
            m_context = this.getApplicationContext();

            m_alertSoundStatusView = (ImageView) this.findViewById(R.id.alertSoundStatus);
            m_alertSoundTooltipView = this.findViewById(R.id.alert_sound_icon_tooltip);
            m_tooltipTextView = (TextView) this.findViewById(R.id.alert_sound_tooltip_text);
            // The click listener shows the tap prompt, the touch listener only toggles the pressed
            // look, and the tooltip starts hidden.
            m_alertSoundStatusView.setOnClickListener(m_alertStatusListener);
            m_alertSoundStatusView.setOnTouchListener(m_alertStatusTooltipListener);
            m_alertSoundTooltipView.setVisibility(View.GONE);
        }

        m_activitiesPermissionHelper = ActivitiesConnections.instance().getActivitiesPermissionHelper(this);
    }

    /**
     * Makes a rapid series of taps on the view open LogsActivity, using a tap counter and a
     * deadline for the next tap held in the listener below.
     */
    private void addDebugGestureRecognizerToView(View view)
    {
        final Handler handler = new Handler();
        final Runnable openLogs = new Runnable()
        {
            @Override
            public void run()
            {
                Intent intent = new Intent(TrendActivity.this, LogsActivity.class);
                TrendActivity.this.startActivity(intent);
            }
        };

        view.setOnTouchListener(new View.OnTouchListener()
        {
            // Counts down on each valid tap after the first; a broken sequence does not reset it,
            // so progress carries over within this listener.
            long numberOfTaps = 10;
            long delay = 1000; // milliseconds
            // Deadline in ms for the next tap; 0 means no sequence is in progress.
            long lastTapTimeMs = 0;
            long touchDownMs = 0;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                switch(motionEvent.getAction() & MotionEvent.ACTION_MASK)
                {
                    case MotionEvent.ACTION_DOWN:
                        touchDownMs = System.currentTimeMillis();
                        break;

                    case MotionEvent.ACTION_UP:
                        // A press held longer than the system tap timeout, or an UP with no DOWN
                        // seen, resets the sequence.
                        if(touchDownMs == 0 || System.currentTimeMillis() - touchDownMs > ViewConfiguration.getTapTimeout())
                        {
                            //it was not a tap
                            lastTapTimeMs = 0;
                            break;
                        }

                        // The first tap only opens a window of one double-tap timeout and does not
                        // decrement, so reaching zero takes eleven taps.
                        if(lastTapTimeMs == 0)
                        {
                            //reset the counter
                            lastTapTimeMs = System.currentTimeMillis() + ViewConfiguration.getDoubleTapTimeout();
                        }
                        else
                        {
                            if(System.currentTimeMillis() > lastTapTimeMs)
                            {
                                //too much time elapsed between the taps
                                lastTapTimeMs = 0;
                                break;
                            }

                            //valid tap
                            lastTapTimeMs = System.currentTimeMillis() + ViewConfiguration.getDoubleTapTimeout();
                            numberOfTaps--;
                            if(numberOfTaps > 0)
                            {
                                //keep the delay callback alive and waiting for the next tap
                                //if not the last to launch logs screen
                                handler.removeCallbacks(openLogs);
                                // Example: after the second tap the count is 9 and LogsActivity is
                                // scheduled 1000 ms later. Each further valid tap pushes that
                                // back, so the screen opens 1 s after the last valid tap even if
                                // the count has not reached zero.
                                handler.postDelayed(openLogs, delay);
                            }
                            else
                            {
                                handler.removeCallbacks(openLogs);
                                // At zero the screen opens at once and the window closes; further
                                // sequences drive the count negative and take this branch again.
                                handler.post(openLogs);
                                lastTapTimeMs = 0;
                            }
                        }
                        break;

                    default :
                        break;
                }

            // Returning false leaves the event to the view's own handling.
            return false;
            }
        });/*OnTouchListener*/
    }

    //region Flurry code
    final void performFlurryWork()
    {
        //Flurry tracking out of Range BG value
        long outOfRangeStartTime = ActivitiesConnections.instance().getCgmPresentationExtension().getKeyValues().getFlurryOutOfRange();
        // All three reports below share this one wall-clock reading in milliseconds, and the
        // stored start times are compared in the same unit.
        long endTime = System.currentTimeMillis();

        // An egv of -1 opens an out-of-range span by storing its start. The first later update
        // with a real value closes it, logs its length in seconds and clears the start to 0.
        // Example: start 1,000,000 and end 1,090,000 give 90.
        if(outOfRangeStartTime > 0)

        {
            int egv = ActivitiesConnections.instance().getCgmPresentationExtension().getCurrentCgmStateInformation().getEgv();
            if(egv != -1)
            {
                long totalOutOfRange = (endTime - outOfRangeStartTime)/1000;
                Map<String, String> articleParams = new HashMap<String, String>();
                articleParams.put("Time:", String.valueOf(totalOutOfRange));
                FlurryAgent.logEvent(m_context.getResources().getString(R.string.flurry_evt_Res_OutOfRange), articleParams);

                ActivitiesConnections.instance().getCgmPresentationExtension().getKeyValues().setFlurryOutOfRange(0);
            }
        }
        else
        {
            int egv = ActivitiesConnections.instance().getCgmPresentationExtension().getCurrentCgmStateInformation().getEgv();
            if(egv == -1)
            {
                ActivitiesConnections.instance().getCgmPresentationExtension().getKeyValues().setFlurryOutOfRange(endTime);
            }
        }

        //Flurry Number of Deleted readings from Share Backfill
        int numberOfShareBackfill = ActivitiesConnections.instance().getCgmPresentationExtension().getKeyValues().getFlurryShareBackfill();
        // Only counts above 1 are logged and cleared; a stored count of 1 stays for a later call.
        if(numberOfShareBackfill > 1)
        {
            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put("Number Of EGVs:", String.valueOf(numberOfShareBackfill));
            FlurryAgent.logEvent(m_context.getResources().getString(R.string.flurry_evt_Share_BackFill), articleParams);

            ActivitiesConnections.instance().getCgmPresentationExtension().getKeyValues().setFlurryShareBackfill(0);
        }

        //Flurry Track BG values for the next 10 readings if an alert fired
        long startTime = ActivitiesConnections.instance().getCgmPresentationExtension().getKeyValues().getFlurryAlertStartTime();
        // A start of 0 means no alert is pending.
        if (startTime != 0)
        {
            //check if it has been within 10 readings (50 mins)
            long elapsedSeconds = (endTime - startTime)/1000;
            // Example: alert at 0 ms and update at 1,200,000 ms give 1200 s, under 3000, so the
            // ten stored values are logged now and the start is cleared. At 3000 s or more nothing
            // is logged and the start stays stored.
            if(elapsedSeconds < TEN_READINGS_SECONDS)
            {
                //Must track the next 10 egvs
                String alertType = ActivitiesConnections.instance().getCgmPresentationExtension().getKeyValues().getFlurryAlertType();
                Map<String, String> articleParams = new HashMap<String, String>();

                //The egv that caused the alert
                int egv = ActivitiesConnections.instance().getCgmPresentationExtension().getKeyValues().getFlurryAlertEGV(0);
                // Values at indices 0 to 9 are read; only the key for index 0 names the alert
                // type.
                articleParams.put("EGV #0 which caused the " + alertType + ":", String.valueOf(egv));

                //The following 9 egvs
                for (int i = 1; i < 10; i++)
                {
                    egv = ActivitiesConnections.instance().getCgmPresentationExtension().getKeyValues().getFlurryAlertEGV(i);
                    articleParams.put("EGV #" + i + ":" , String.valueOf(egv));
                }

                FlurryAgent.logEvent(m_context.getResources().getString(R.string.flurry_evt_BG_chg_after_alert), articleParams);

                ActivitiesConnections.instance().getCgmPresentationExtension().getKeyValues().setFlurryAlertStartTime(0);
            }
        }
    }
    //endregion

    @Override
    protected void onResume()
    {
        super.onResume();

        // Without location permission this resume starts the permission screen and neither starts
        // services nor registers the callback.
        if(!m_activitiesPermissionHelper.hasLocationPermissions()) {
            final Intent intent = new Intent(this, PermissionCheckActivity.class);
            startActivity(intent);
            return;
        }

        // Services start before the callback is registered, and both steps repeat on every resume
        // that passes the permission check.
        ActivitiesConnections.instance().getCgmPresentationExtension().startServices();
        ActivitiesConnections.instance().getCgmPresentationExtension().registerCgmDataUpdateCallback(m_refreshCallback);


        // While what's-new is due, the legal checks, UI refresh and alert-icon timer are all
        // skipped for this resume.
        if(WhatsNewActivity.shouldShowWhatsNew())
        {
            final Intent intent = new Intent(this, WhatsNewActivity.class);
            startActivity(intent);
        }
        else
        {
            showLegalAgreementschangedPopupIfNeeded();
            ChangePasswordHelper.showPasswordChangedDialogIfNeeded(this);
            refreshUi();
            // Marks the user as back on this screen, which checkTime requires before it reports a
            // long absence.
            m_stayedOnTrendScreen = true;
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            {
                refreshAlertSoundStatus();
                // Prevents a second chain; hasTask stays true until onPause stops the task or the
                // session reaches 100 percent.
                if(!m_refreshAlertSoundIconTask.hasTask())
                {
                    // The first run is posted immediately, then repeats every 2000 ms.
                    m_refreshAlertSoundIconTask.repeatWithInterval(m_refreshAlertSoundIcon, 2 * 1000);
                }
            }
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            // Portrait only, matching where onResume starts the task.
            m_refreshAlertSoundIconTask.stop();
        }
        // Stamps the time of leaving so checkTime can measure the gap in the background.
        saveTime();
        ActivitiesConnections.instance().getCgmPresentationExtension().unregisterCgmDataUpdateCallback(m_refreshCallback);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        // These keys must match the ones onCreate reads.
        savedInstanceState.putLong("NOW", m_savedTime);
        savedInstanceState.putBoolean("m_internalCheckOccurred", m_internalCheckOccurred);
        savedInstanceState.putBoolean("m_stayedOnTrendScreen", m_stayedOnTrendScreen);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Drawer handlers close the drawer and start their screen 250 ms later on m_handler, clearing
     * m_stayedOnTrendScreen first so that coming back does not count as a return from the
     * background.
     */
    public void onClickHelp(View v)
    {
        m_drawerLayout.closeDrawer(GravityCompat.START);

        m_handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                m_stayedOnTrendScreen = false;
                Intent intent = new Intent(TrendActivity.this, HelpActivity.class);
                TrendActivity.this.startActivity(intent);
            }
        }, 250);
    }

    /**
     * Same delayed pattern as onClickHelp, opening SettingsActivity.
     */
    public void onClickSettings(View view)
    {
        m_drawerLayout.closeDrawer(GravityCompat.START);

        m_handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                m_stayedOnTrendScreen = false;
                final Intent intent = new Intent(TrendActivity.this, SettingsActivity.class);
                TrendActivity.this.startActivity(intent);
            }
        }, 250);
    }

    final void refreshMenuList()
    {
        DexListNavView stopSensorListView = (DexListNavView) m_drawerLayout.findViewById(R.id.stop_sensor_list_item);
        // Disabled when the sensor insertion time is SystemTime.Unknown, the same test
        // onClickStopSensor makes first.
        stopSensorListView.setDisableAttributes(ActivitiesConnections.instance().getCgmPresentationExtension().getSensorInsertionTime() == SystemTime.Unknown);
    }

    public void onClickStopSensor(View view)
    {
        // Taps on the disabled entry end here, leaving the drawer open.
        if(ActivitiesConnections.instance().getCgmPresentationExtension().getSensorInsertionTime() == SystemTime.Unknown)
        {
            return;
        }

        m_drawerLayout.closeDrawer(GravityCompat.START);

        m_handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                m_stayedOnTrendScreen = false;
                final Intent intent = new Intent(TrendActivity.this, StopSensorActivity.class);
                TrendActivity.this.startActivity(intent);
            }
        }, 250);
    }

    public void onClickAlerts(View view)
    {
        m_drawerLayout.closeDrawer(GravityCompat.START);

        m_handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                m_stayedOnTrendScreen = false;
                final Intent intent = new Intent(TrendActivity.this, AlertsActivity.class);
                TrendActivity.this.startActivity(intent);
            }
        }, 250);
    }

    /**
     * Toolbar menu handlers start their screen at once, with no drawer delay.
     */
    public void onClickEventEntry(MenuItem item)
    {
        m_stayedOnTrendScreen = false;
        final Intent intent = new Intent(TrendActivity.this, EventEntryActivity.class);
        TrendActivity.this.startActivity(intent);
    }

    public void onClickMenu(View view)
    {
        m_drawerLayout.openDrawer(GravityCompat.START);

        final View titleBarLabel = m_drawerLayout.findViewById(R.id.menu_title);
        // Same as the toolbar navigation listener: each call installs a fresh tap-sequence
        // listener on the drawer title.
        addDebugGestureRecognizerToView(titleBarLabel);
    }

    public void onClickMeter(MenuItem item)
    {
        m_stayedOnTrendScreen = false;
        final Intent intent = new Intent(TrendActivity.this, MeterEntryActivity.class);
        TrendActivity.this.startActivity(intent);
    }

    public void onClickShare(MenuItem item)
    {
        // Logged on every tap, before the tutorial screen starts.
        FlurryAgent.logEvent(getResources().getString(R.string.flurry_evt_ShareUsed));

        m_stayedOnTrendScreen = false;
        final Intent intent = new Intent(TrendActivity.this, RemoteMonitoringTutorialActivity.class);
        TrendActivity.this.startActivity(intent);
    }

    public void onClickHelpTipSensorInsertionVideo(View view)
    {
        // Without a connected or connecting network only a toast appears, and
        // m_stayedOnTrendScreen keeps its value.
        if(isNetworkAvailable())
        {
            final Intent intent = new Intent(TrendActivity.this, VideoViewActivity.class);
            m_stayedOnTrendScreen = false;
            TrendActivity.this.startActivity(intent);
        }
        else
        {
            new ToastHelper(this).showRedXToast(R.string.toast_no_internet);
        }
    }

    public void onClickHelpTipTwoMeterEntries(View view)
    {
        new DexDialogBuilder(this).setContentLayout(R.layout.dialog_first_sensor_session_info).setDismissButtonVisibility(true).setLoggingText(getString(R.string.dex_first_session_calibration_message_1)).show();
    }

    /**
     * Shows a pressed look while the finger is down; returning false lets the click listener still
     * fire.
     */
    View.OnTouchListener m_alertStatusTooltipListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent)
        {
            switch(motionEvent.getActionMasked())
            {
                case MotionEvent.ACTION_DOWN:
                    view.setSelected(true);
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    view.setSelected(false);
                    break;
            }
            return false;
        }
    };

    public void refreshAlertSoundVisibility()
    {
        DexDisplayState state = ActivitiesConnections.instance().getCgmPresentationExtension().getCurrentCgmStateInformation().getDisplayState();
        // In these states the icon is hidden with INVISIBLE, which keeps its layout space, and the
        // tooltip goes too. The cleared flag stops refreshAlertSoundStatus from redrawing either
        // of them.
        if( state == DexDisplayState.None||
                state == DexDisplayState.PairNewTransmitter ||
                state == DexDisplayState.TransmitterPairing ||
                state == DexDisplayState.TransmitterNotFound ||
                state == DexDisplayState.SensorRemoved ||
                state == DexDisplayState.StartUpPeriod ||
                state == DexDisplayState.AberrationDetected ||
                state == DexDisplayState.CountsAberration )
        {
            m_alertSoundStatusView.setVisibility(View.INVISIBLE);
            m_alertSoundTooltipView.setVisibility(View.GONE);
            m_alertSoundIconVisible = false;
        }
        else
        {
            m_alertSoundStatusView.setVisibility(View.VISIBLE);
            m_alertSoundIconVisible = true;
        }
    }

    Runnable m_refreshAlertSoundIcon = new Runnable()
    {
        @Override
        public void run()
        {
            // At 100 percent the repeating task is stopped. The wrapper checks for that after this
            // run, so this is the last call and it still refreshes once.
            if(ActivitiesConnections.instance().getCgmPresentationExtension().getSessionPercentPeriodComplete() == 100)
            {
                m_refreshAlertSoundIconTask.stop();
            }
            refreshAlertSoundStatus();
        }
    };

    final void refreshAlertSoundStatus()
    {
        if(!m_alertSoundIconVisible)
        {
            return;
        }
        // The defaults are no image (resource 0 clears the ImageView) and the empty tooltip text;
        // only the media-disabled state changes them.
        int imageId = EMPTY_IMAGE_ID;
        int stringId = R.string.alert_empty_string;

        boolean allMuted = NotificationManager.isMediaDisabled();
        if(allMuted)
        {
            imageId = R.drawable.ic_alerts_total_silence;
            stringId = R.string.alert_total_silence;
        }

        // Views change only when the chosen image differs, so the 2000 ms task leaves an open
        // tooltip alone until the state flips or m_endTapPrompt forces a redraw.
        if(imageId != m_currentImageId)
        {
            m_alertSoundStatusView.setImageResource(imageId);
            m_tooltipTextView.setText(stringId);
            m_currentImageId = imageId;
            // Only the empty state hides the tooltip; the total-silence text is set but the
            // tooltip's visibility is left as it was.
            if(stringId == R.string.alert_empty_string)
            {
                m_alertSoundTooltipView.setVisibility(View.GONE);
                m_alertSoundTooltipView.setOnClickListener(null);
            }
        }
    }

    final void refreshMeterEntryIcon()
    {
        DexDisplayState displayState = ActivitiesConnections.instance().getCgmPresentationExtension().getCurrentCgmStateInformation().getDisplayState();
        MenuItem meterItem = toolbar.getMenu().findItem(R.id.action_meter);

        // Maps each calibration-request state to a badge icon and a matching title; any other
        // state gets the plain meter icon.
        if(displayState.equals(DexDisplayState.DualBloodDrop))
        {
            meterItem.setIcon(R.drawable.ic_meter_badge_2_grey);
            meterItem.setTitle(R.string.notification_message_first_of_two_cals);
        }
        else if(displayState.equals(DexDisplayState.OneOfTwoDrops))
        {
            meterItem.setIcon(R.drawable.ic_meter_badge_1_grey);
            meterItem.setTitle(R.string.notification_message_second_of_two_cals);
        }
        else if(displayState.equals(DexDisplayState.FingerStickRequest))
        {
            meterItem.setIcon(R.drawable.ic_meter_badge_1_grey);
            meterItem.setTitle(R.string.notification_message_calibration_requested);
        }
        else
        {
            meterItem.setIcon(R.drawable.ic_meter_grey);
            meterItem.setTitle(R.string.main_screen_text_38);
        }
    }

    private int getShareIconID()
    {
        // There are three outcomes: off before the share tutorial is done, off with a badge when
        // the phone, internet or server status is false or doze is on, and coloured otherwise.
        if(!ActivitiesConnections.instance().getCgmPresentationExtension().getKeyValues().hasCompletedShareTutorial())
        {
            return R.drawable.ic_share_off;
        }

        final ShareService shareService = ActivitiesConnections.instance().getShareComponent();
        boolean isSharePausedByUser = !shareService.getPhoneStatus() || !shareService.getInternetStatus() || !shareService.getServerStatus();
        boolean isDozeEnabled = ShareMainActivity.isDozeEnabled();
        boolean isAnythingPreventingShareInitiation = isSharePausedByUser || isDozeEnabled;

        if(isAnythingPreventingShareInitiation)
        {
            return R.drawable.ic_share_off_badge_1;
        }

        return R.drawable.ic_share_color;
    }

    final void refreshShareIcon()
    {
        MenuItem shareItem = toolbar.getMenu().findItem(R.id.action_share);
        int iconID = getShareIconID();
        shareItem.setIcon(iconID);

        // Titles are matched by icon id, so an icon added in getShareIconID also needs a title
        // here.
        if(iconID == R.drawable.ic_share_off)
        {
            shareItem.setTitle(R.string.main_screen_text_43);
        }
        else if(iconID == R.drawable.ic_share_off_badge_1)
        {
            shareItem.setTitle(R.string.main_screen_text_46);
        }
        else if(iconID == R.drawable.ic_share_color)
        {
            shareItem.setTitle(R.string.main_screen_text_44);
        }
    }

    public void refreshUi()
    {
    	// Landscape has no toolbar or alert views, so nothing is refreshed there.
    	if(THIS_CYCLE_LANDSCAPE == false)
    	{
	        // runOnUiThread runs the block at once on the UI thread and posts it otherwise, so the
	        // data callback may call this from any thread.
	        runOnUiThread(new Runnable()
	        {
	            @Override
	            public void run()
	            {
	                refreshMeterEntryIcon();
	                refreshShareIcon();
	                refreshAlertSoundVisibility();
	            }
	        });
    	}
    }

    private void saveTime()
    {
        // Seconds, the unit checkTime subtracts against.
        m_savedTime = SystemTime.getCurrentSystemTime().getTimeInSeconds();
    }



    //region HandlerIntervalTask implementation

    // Runs a task on the main looper repeatedly with a fixed delay until stopped
    private static class HandlerIntervalTask
    {
        /**
         * intervalRunnable is the live wrapper and also serves as the keep-going flag;
         * runnableWeak lets stop remove the posted wrapper after intervalRunnable has been
         * cleared.
         */
        Handler m_handler;
        Runnable intervalRunnable;
        WeakReference<Runnable> runnableWeak;
        boolean hasTask = false;

        /**
         * Static and bound to the main looper, so it keeps no reference to the activity and its
         * runs happen on the main thread. It is made while the activity is constructed, before it
         * has a base context, so the looper is not taken from the activity.
         */
        HandlerIntervalTask(Activity parent)
        {
            m_handler = new Handler(Looper.getMainLooper());
        }

        boolean hasTask()
        {
            return hasTask;
        }

        void repeatWithInterval(final Runnable runnable, final long intervalMillis)
        {
            // One chain runs per task, so an existing one is stopped first.
            if(intervalRunnable != null)
            {
                stop();
            }
            hasTask = true;
            intervalRunnable = new Runnable()
            {
                @Override
                public void run()
                {
                    runnable.run();
                    // Checked after the task has run, so a stop() called from inside the task
                    // prevents the re-post.
                    if(intervalRunnable != null)
                    {
                        m_handler.postDelayed(intervalRunnable, intervalMillis);
                    }
                }
            };

            runnableWeak = new WeakReference<>(intervalRunnable);
            m_handler.post(intervalRunnable);
        }

        void stop()
        {
            if(runnableWeak != null)
            {
                // Removes a pending post; a run already under way ends without re-posting because
                // intervalRunnable is now null.
                m_handler.removeCallbacks(runnableWeak.get());
            }
            intervalRunnable = null;
            hasTask = false;
        }
    }
    //endregion

    final boolean checkAppCompatibilityStatus()
    {
        boolean appIncompatible = false;
        long currentTimeSeconds = AppClock.currentTimeSeconds();
        CgmPresentationExtension cgmEx = ActivitiesConnections.instance().getCgmPresentationExtension();
        // The check goes ahead when no internal check is flagged and either the stored next-check
        // time is not after now, or checkTime reports more than 600 s away from the screen.
        // Example: next check 5000 and now 4000 enter only if checkTime returns true; otherwise
        // false is returned.
        if(!m_internalCheckOccurred && !(cgmEx.getKeyValues().getNextAppCompatabilityCheck() > (currentTimeSeconds) && !checkTime()))
        {
            // When offline the screen stays and false is returned, so a later call checks again.
            if(isNetworkAvailable())
            {
                Intent intent = new Intent(TrendActivity.this, AppCompatabilityActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // A separate checkTime call decides the INTERNALCHECK extra, and it restamps
                // m_savedTime again.
                if(checkTime() == true)
                {
                    Bundle extras = new Bundle();
                    extras.putString(INTERNALCHECK, "true");
                    intent.putExtras(extras);
                }
                m_stayedOnTrendScreen = false;
                TrendActivity.this.startActivity(intent);
                // This activity finishes right after starting the compatibility screen, and
                // onCreate returns on the true result.
                finish();
                appIncompatible = true;
            }
        }
        return appIncompatible;
    }

    /**
     * Returns true only when more than BACKGROUND_TRIGGER (600 s) has passed since m_savedTime was
     * last stamped, and the user had stayed on this screen rather than leaving through one of its
     * menu actions. Each call restamps m_savedTime, so a second call right after another measures
     * only from the first. Example: m_savedTime 1000, current 1700 gives 700 > 600, so true.
     */
    private boolean checkTime()
    {
        long elapsedSeconds = SystemTime.getCurrentSystemTime().getTimeInSeconds() - m_savedTime;
        saveTime();
        return elapsedSeconds > BACKGROUND_TRIGGER && (m_stayedOnTrendScreen == true);
    }

    final void implicitlyAcceptLegalAgreementsIfNeeded()
    {
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                ShareService shareService = ActivitiesConnections.instance().getShareComponent();
                // Runs on its own thread. After the agreement call returns, the current version is
                // stored, so hasAppBeenUpdated reports no update on later checks.
                shareService.performImplicitAgreement(getCountryUrl(), getUserAccessToken(), getCountryCode(), MMOLUtil.getSWNumber());
                setLastKnownAppVersion(getAppVersion());
            }
        });
        thread.start();
    }

    public void showLegalAgreementschangedPopupIfNeeded()
    {
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Runs on a new thread on each qualifying resume. Example: stored 1.2, running
                    // 1.3 and the server says not agreed, so the popup shows. If the server says
                    // agreed, haveLegalAgreementsChanged stores 1.3, the second test finds no
                    // update, and acceptance is sent implicitly. On a first launch the empty
                    // stored version is filled in and acceptance is also sent.
                    if(needToShowAppUpgradedAlert())
                    {
                        showLegalAgreementsChangedPopup();
                    }
                    // A failed status read leaves the version unstored: nothing is accepted, and
                    // the next resume asks again.
                    else if(!hasAppBeenUpdated())
                    {
                        implicitlyAcceptLegalAgreementsIfNeeded();
                    }
                }
                catch(RetrofitError ex)
                {
                    String msg = "Error checking legal agreements status";
                    // A RetrofitError from any call above is logged, and the thread ends with
                    // neither popup nor acceptance.
                    AppLog.w("Legal", msg, ex);
                }
            }
        });
        thread.start();
    }

    final boolean needToShowAppUpgradedAlert()
    {
        // The server is asked only when the stored version differs from the running one.
        boolean appUpgraded = hasAppBeenUpdated();
        if(appUpgraded == false)
        {
            return false;
        }
        return haveLegalAgreementsChanged();
    }

    final void showLegalAgreementsChangedPopup()
    {
        // Runs on the caller's worker thread up to the string read; only the dialog work is posted
        // to the UI thread.
        if(legalAgreementPopupVisible == true)
        {
            return;
        }

        final ShareService.LegalPopupStrings strings;

        try
        {
            ShareService shareService = ActivitiesConnections.instance().getShareComponent();
            // Reads the localized popup text; on a service exception the popup is skipped.
            strings = shareService.readLegalPopupStrings(getCountryUrl(), getCultureCode());
        }
        catch(BaseWSException exception)
        {
            String msg = "Error checking legal agreements status";
            AppLog.w("Legal", msg, exception);
            return;
        }

        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                final AgreementsChangedDialogBuilder dialogBuilder = new AgreementsChangedDialogBuilder(TrendActivity.this);
                dialogBuilder.setContent(strings);
                Dialog dialog = dialogBuilder.show();
                // Guards against a second popup while this one is up.
                legalAgreementPopupVisible = dialog.isShowing();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface)
                    {
                        legalAgreementPopupVisible = false;
                    }
                });
            }
        });
    }

    private boolean hasAppBeenUpdated()
    {
        boolean appWasUpdated = false;
        String lastKnownAppVersion = ActivitiesConnections.instance().getCgmPresentationExtension().getKeyValues().getLastKnownAppVersion();

        String appVersion = getAppVersion();

        // For an empty stored version the current one is recorded and no update is reported, so a
        // first launch does not lead to the upgrade popup.
        if("".equals(lastKnownAppVersion))
        {
            setLastKnownAppVersion(appVersion);
        }
        else if (appVersion.equals(lastKnownAppVersion) == false)
        {
            appWasUpdated = true;
        }

        return appWasUpdated;
    }

    public void setLastKnownAppVersion(String currentAppVersion)
    {
        ActivitiesConnections.instance().getCgmPresentationExtension().getKeyValues().setLastKnownAppVersion(currentAppVersion);
    }



    private boolean haveLegalAgreementsChanged()
    {
        // With these defaults a failed read reports no change and leaves the stored version as it
        // was.
        boolean isAgreed = true;
        boolean agreementsChanged = false;

        try
        {
            ShareService shareService = ActivitiesConnections.instance().getShareComponent();

            isAgreed = shareService.readLegalAgreementsAcceptanceStatus
                    (getCountryUrl(), getUserAccessToken(), getCountryCode(), MMOLUtil.getSWNumber(), getAppVersion());

            agreementsChanged = !isAgreed;

            // Stored only after a successful read, which ends the updated state for later checks.
            setLastKnownAppVersion(getAppVersion());
        }
        catch(BaseWSException ex)
        {
            String msg = "Error checking legal agreements status";
            AppLog.w("Legal", msg, ex);
        }

        return agreementsChanged;
    }

    public boolean isNetworkAvailable()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives false, and a network that is still connecting counts as
        // available.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    final String getCountryUrl()
    {
        CgmPresentationExtension cgmEx = ActivitiesConnections.instance().getCgmPresentationExtension();
        return cgmEx.getKeyValues().getCountryUrl();
    }

    public String getCountryCode()
    {
        return WebUrlBuilder.getCountryCode();
    }

    final String getCultureCode()
    {
        return WebUrlBuilder.getCultureCode();
    }

    final String getAppVersion()
    {
        // Returned when the package lookup fails; it is then compared like any other version
        // string.
        String appVersion = "UNKNOWN";

        try
        {
            final PackageManager packageManager = getPackageManager();
            final String         packageName    = getPackageName();
            final PackageInfo    packageInfo    = packageManager.getPackageInfo(packageName, 0);

            appVersion = packageInfo.versionName;
        }
        catch ( PackageManager.NameNotFoundException e )
        {
        }

        return appVersion;
    }

    public String getUserAccessToken()
    {
        CgmPresentationExtension cgmEx = ActivitiesConnections.instance().getCgmPresentationExtension();
        String userName = cgmEx.getKeyValues().getUsername();
        String password = cgmEx.getKeyValues().getPassword();
        // Exchanges the stored credentials through the handler built at construction; the
        // legal-agreement worker threads call this.
        String token = m_oauthHandler.getAccessToken(userName,password);
        return token;
    }

    private View.OnClickListener m_alertStatusListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // An earlier tap may have left m_endTapPrompt pending, so removing it first
            // leaves a single refresh 2500 ms after the latest tap. The 2000 ms chain is
            // untouched, since it runs on HandlerIntervalTask's own handler with a wrapper
            // runnable.
            m_handler.removeCallbacks(m_endTapPrompt);

            // Shows the tooltip with the tap prompt; m_endTapPrompt replaces it 2500 ms later.
            m_alertSoundTooltipView.setVisibility(View.VISIBLE);
            m_tooltipTextView.setText(R.string.tap_to_change);
            m_handler.postDelayed(m_endTapPrompt, 2500L);
        }
    };

    // The refresh after a tap redraws the views even when the icon is unchanged, ending the prompt.
    private Runnable m_endTapPrompt = new Runnable()
    {
        @Override
        public void run()
        {
            // Going through m_refreshAlertSoundIcon also stops the interval task once the session
            // is at 100 percent, and if the icon is hidden the refresh returns before touching the
            // views.
            m_currentImageId = INVALID_IMAGE_ID;
            m_refreshAlertSoundIcon.run();
        }
    };

    /**
     * Both views are assigned only in the portrait branch of onCreate.
     */
    private ImageView m_alertSoundStatusView;
    private TextView m_tooltipTextView;
}
