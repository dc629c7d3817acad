/*
 * Started, sticky service that keeps a paired wearable supplied with glucose data. Each push
 * gathers the last four hours of readings that are not display-only, the current display reading,
 * graph height, low and high alert thresholds, clock offset and an app validity flag, and hands
 * them as DexWatchData to WearableUtilities. Pushes are triggered by every start command, each CGM
 * data update, each settings change and each refresh request from the watch. onCreate sets up the
 * wearable helper and settings receiver, onStartCommand registers the data callback, and onDestroy
 * removes all three.
 */
package com.fendaria.cgm.activities.wear;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.fendaria.cgm.activities.ActivitiesConnections;
import com.fendaria.cgm.activities.SettingsUpdatedEventHandler;
import com.fendaria.cgm.logging.AppLog;
import com.fendaria.cgm.presentation.CgmPresentation.CgmDataUpdateCallback;
import com.fendaria.cgm.presentation.CgmPresentation.EvCgmDataUpdate;
import com.fendaria.cgm.presentation.model.DexCgmStateInformation;
import com.fendaria.cgm.presentation.model.DexGlucose;
import com.fendaria.cgm.presentation.model.enums.DexTrendArrow;
import com.fendaria.cgm.presentation_supplement.model.DexAlertSettings;
import com.fendaria.cgm.presentation_supplement.model.DexWatchEGV;
import com.fendaria.cgm.presentation_supplement.model.DexWatchData;
import com.fendaria.cgm.time.AppClock;
import com.fendaria.cgm.time.SystemTime;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DataService extends Service implements WearableDataUpdateListener {

    /**
     * Created in onCreate with this service as the listener for watch refresh requests.
     */
    private WearableUtilities m_wearable;
    private SettingsUpdatedEventHandler.SettingsUpdatedReceiver m_settingsReceiver;
    /**
     * Null until the first onStartCommand, then the one callback registered with the presentation
     * extension.
     */
    private CgmDataUpdateCallback m_updateListener;

    @Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service runs only when started.
		return null;
	}

	@Override
	public void onCreate(){
		super.onCreate();

        m_wearable = new WearableUtilities(this, this);

        // Any settings change, whichever switch it is, triggers a full push.
        m_settingsReceiver = new SettingsUpdatedEventHandler.SettingsUpdatedReceiver() {
            @Override
            public void evSettingsUpdated(SettingsUpdatedEventHandler.SETTINGS_SWITCH setting) {
                sendDataToWearable();
            }
        };
        SettingsUpdatedEventHandler.addReceiver(m_settingsReceiver);
	}

	@Override
	public void onDestroy() {
		ActivitiesConnections.instance().getCgmPresentationExtension().unregisterCgmDataUpdateCallback(m_updateListener);
		SettingsUpdatedEventHandler.removeReceiver(m_settingsReceiver);
		m_wearable.onDestroy();
		super.onDestroy();
	}

	/**
	 * Uses the current state's trend and value but stamps them with the current time, not the time
	 * of the reading.
	 */
	private DexWatchEGV getDisplayEGV() {
		DexCgmStateInformation stateInfo = ActivitiesConnections.instance().getCgmPresentationExtension().getCurrentCgmStateInformation();
		long displayTime = SystemTime.getCurrentSystemTime().getTimeInSeconds();
		return new DexWatchEGV(displayTime, stateInfo.getTrendArrow(), stateInfo.getEgv());
	}

	/**
	 * Copies value, trend and system time stamp in seconds from one reading into the watch model.
	 */
	private static DexWatchEGV getWatchEGV(DexGlucose reading) {
		int mgdlGlucoseValue = reading.getGlucoseValue();
		DexTrendArrow egvTrend = reading.getTrendArrow();
		long timeInSeconds = reading.getSystemTimeStamp().getTimeInSeconds();
        return new DexWatchEGV(timeInSeconds, egvTrend, mgdlGlucoseValue);
	}

	private List<DexWatchEGV> getWatchEGVs() {
		long currentTimeInSeconds = SystemTime.getCurrentSystemTime().getTimeInSeconds();
		// The window covers the last 4 hours, that is 4 × 3600 = 14400 seconds before now. Its end
		// is exclusive, so it ends one second after now to keep a reading stamped now.
		long minimumTimeInSeconds = currentTimeInSeconds - TimeUnit.HOURS.toSeconds(4);
		
		List<DexGlucose> readings = readEGVs(minimumTimeInSeconds, currentTimeInSeconds + 1);
		List<DexWatchEGV> watchEGVs = new ArrayList<>();
		
		// Display-only readings are dropped; the rest keep the order readEGVs returned.
		for (DexGlucose reading : readings) {
			if(!reading.isDisplayOnly()) {
				watchEGVs.add(getWatchEGV(reading));
			}
		}
		
		return watchEGVs;
	}

    private List<DexGlucose> readEGVs(long startTimeInSeconds, long endTimeInSeconds) {
        return ActivitiesConnections.instance().getCgmPresentationExtension().getCgmDataInInterval(
                new SystemTime(startTimeInSeconds),
                new SystemTime(endTimeInSeconds));
    }

    /**
     * Gathers everything the watch needs in one call; start commands and data updates run it on
     * new threads, while settings changes and refresh requests call it directly.
     */
    final void sendDataToWearable() {
        AppLog.i("Wear","Sending Data to Wearable");

        DexAlertSettings alerts = ActivitiesConnections.instance().getCgmPresentationExtension().getAlertSettings();

        int lowAlertLevel = DexAlertSettings.FixedLowAlarmLevel; // a default
        // When the user low alert is disabled, the fixed alarm level is sent instead, so the watch
        // always gets a low line. The high alert sends its threshold together with its enabled
        // flag.
        if(alerts.getUserLow().isEnabled()) {
            lowAlertLevel = alerts.getUserLow().getThreshold();
        }

        int graphTheme = ActivitiesConnections.instance().getCgmPresentationExtension().getKeyValues().getGraphHeight();
        boolean isAppOutOfDate = ActivitiesConnections.instance().getAppCompatabilityService().isAppInvalid();
        DexWatchData data = new DexWatchData(getWatchEGVs(), getDisplayEGV(), graphTheme, lowAlertLevel,
                alerts.getUserHigh().getThreshold(), alerts.getUserHigh().isEnabled(), AppClock.getTimeOffsetSeconds(), isAppOutOfDate);
        m_wearable.sendDataToWearable(data);

    }

    @Override
    public void onDataRefresh() {
        sendDataToWearable();
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
        AppLog.i("Wear","OnStartCommand");
        // Each data update spawns a thread so the callback returns at once and the gathering and
        // sending run off the callback's thread.
        CgmDataUpdateCallback updateListener = new CgmDataUpdateCallback() {
            @Override
            public void evCgmData(EvCgmDataUpdate cgmData) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        sendDataToWearable();
                    }
                }).start();
            }
		};
		
		// A repeated start keeps the listener of the first one.
		if (m_updateListener == null) {
			m_updateListener = updateListener;
			ActivitiesConnections.instance().getCgmPresentationExtension().registerCgmDataUpdateCallback(m_updateListener);
		}
        // Every start pushes current data immediately instead of waiting for the next reading.
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendDataToWearable();
            }
        }).start();

		
		// START_STICKY asks the system to recreate the service after it is killed; the intent,
		// which may then be null, is never read.
		return START_STICKY;
	}
}
