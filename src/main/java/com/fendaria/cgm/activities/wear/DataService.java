package com.fendaria.cgm.activities.wear;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.fendaria.cgm.activities.ActivitiesConnections;
import com.fendaria.cgm.activities.SettingsUpdatedEventHandler;
import com.fendaria.cgm.log.AppLog;
import com.fendaria.cgm.data.CgmDataListener;
import com.fendaria.cgm.data.CgmData2;
import com.fendaria.cgm.data.model.CgmStateInformation;
import com.fendaria.cgm.data.model.CgmReading;
import com.fendaria.cgm.data.model.types.TrendArrow2;
import com.fendaria.cgm.shared.model.AlertSettings2;
import com.fendaria.cgm.shared.model.EgvPoint;
import com.fendaria.cgm.shared.model.WearData;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.time.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Background service that pushes recent readings, the current state and alert thresholds to a
 * paired wearable. It sends on start, on settings changes, on new CGM data and on refresh requests
 * from the watch.
 */
public class DataService extends Service implements WearableDataUpdateListener {

    private WearableUtilities m_wearable;

    @Override
	public IBinder onBind(Intent intent) {
		// Started service only; binding is not supported.
		return null;
	}

	@Override
	public void onCreate(){
		super.onCreate();

        m_wearable = new WearableUtilities(this, this);

        // Any settings change resends the full payload.
        SettingsUpdatedEventHandler.addReceiver(new SettingsUpdatedEventHandler.SettingsUpdatedReceiver() {
            @Override
            public void evSettingsUpdated(UserSettings2.SETTINGS_SWITCH setting) {
                sendDataToWearable();
            }
        });
	}

	/**
	 * Stamped with the current time rather than a reading time, so the watch shows the state as of
	 * now.
	 */
	private EgvPoint getDisplayEGV() {
		CgmStateInformation stateInfo = ActivitiesConnections.instance().getCgmPresentationExtension().getCurrentCgmStateInformation();
		long displayTime = SystemTime.getCurrentSystemTime().getTimeInSeconds();
		return new EgvPoint(displayTime, stateInfo.getTrendArrow(), stateInfo.getEgv());
	}

	private static EgvPoint getWatchEGV(CgmReading reading) {
		int mgdlGlucoseValue = reading.getGlucoseValue();
		TrendArrow2 egvTrend = reading.getTrendArrow();
		long timeInSeconds = reading.getSystemTimeStamp().getTimeInSeconds();
        return new EgvPoint(timeInSeconds, egvTrend, mgdlGlucoseValue);
	}

	private List<EgvPoint> getWatchEGVs() {
		long currentTimeInSeconds = SystemTime.getCurrentSystemTime().getTimeInSeconds();
		// The window covers the last 4 hours, that is 4 × 3600 = 14400 seconds before now.
		long minimumTimeInSeconds = currentTimeInSeconds - TimeUnit.HOURS.toSeconds(4);
		
		List<CgmReading> readings = readEGVs(minimumTimeInSeconds, currentTimeInSeconds);
		List<EgvPoint> watchEGVs = new ArrayList<>();
		
		for (CgmReading reading : readings) {
			// Display-only readings are left out of the history. The current value is sent
			// separately through getDisplayEGV.
			if(!reading.isDisplayOnly()) {
				watchEGVs.add(getWatchEGV(reading));
			}
		}
		
		return watchEGVs;
	}

    private List<CgmReading> readEGVs(long startTimeInSeconds, long endTimeInSeconds) {
        return ActivitiesConnections.instance().getCgmPresentationExtension().getCgmDataInInterval(
                new SystemTime(startTimeInSeconds),
                new SystemTime(endTimeInSeconds));
    }

    final void sendDataToWearable() {
        AppLog.i("Wear","Sending Data to Wearable");

        AlertSettings2 alerts = ActivitiesConnections.instance().getCgmPresentationExtension().getAlertSettings();

        // Used when the user low alert is disabled, so the watch still gets a low line. The high
        // threshold is always sent, together with its enabled flag.
        int lowAlertLevel = 55; // a default
        if(alerts.getUserLow().isEnabled()) {
            lowAlertLevel = alerts.getUserLow().getThreshold();
        }

        // The graph height key value is what fills the graph theme field.
        int graphTheme = ActivitiesConnections.instance().getCgmPresentationExtension().getKeyValues().getGraphHeight();
        boolean isAppOutOfDate = ActivitiesConnections.instance().getAppCompatabilityService().isAppInvalid();
        WearData data = new WearData(getWatchEGVs(), getDisplayEGV(), graphTheme, lowAlertLevel,
                alerts.getUserHigh().getThreshold(), alerts.getUserHigh().isEnabled(), TimeUtil.getTimeOffsetSeconds(), isAppOutOfDate);
        m_wearable.sendDataToWearable(data);

    }

    @Override
    public void onDataRefresh() {
        sendDataToWearable();
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
        AppLog.i("Wear","OnStartCommand");
        CgmDataListener updateListener = new CgmDataListener() {
            @Override
            public void evCgmData(CgmData2 cgmData) {
                // Sending runs off the callback thread because it reads data and serializes the
                // payload.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        sendDataToWearable();
                    }
                }).start();
            }
		};
		
		ActivitiesConnections.instance().getCgmPresentationExtension().registerCgmDataUpdateCallback(updateListener);
        // Sends once at start so the watch has data before the next CGM update.
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendDataToWearable();
            }
        }).start();

		
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}
}
