/*
 * Copies glucose readings into the Samsung Health data store. getInstance keeps one subscriber per
 * extension, and the constructor starts the store connection, whose listener sets m_connected.
 * evCgmData runs sendNewReadings on each data event, but only while connected. sendNewReadings
 * reads the readings from just after the stored last-sent time up to now and inserts the valid
 * ones in one request. It stores the newest timestamp only if the insert succeeds or nothing
 * needed inserting.
 */
package com.fendaria.cgm.activities.shealth;

import android.content.Context;

import com.fendaria.cgm.logging.AppLog;
import com.fendaria.cgm.presentation.CgmPresentation.CgmDataUpdateCallback;
import com.fendaria.cgm.presentation.CgmPresentation.EvCgmDataUpdate;
import com.fendaria.cgm.presentation.model.DexGlucose;
import com.fendaria.cgm.presentation_supplement.CgmPresentationExtension;
import com.fendaria.cgm.settings.SettingsStore;
import com.fendaria.cgm.time.SystemTime;
import com.samsung.android.sdk.healthdata.HealthConnectionErrorResult;
import com.samsung.android.sdk.healthdata.HealthConstants;
import com.samsung.android.sdk.healthdata.HealthData;
import com.samsung.android.sdk.healthdata.HealthDataResolver;
import com.samsung.android.sdk.healthdata.HealthDataStore;
import com.samsung.android.sdk.healthdata.HealthResultHolder;

import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Hands each new reading to the health platform as a blood glucose record (mmol/L). The time of
 * the last reading handed over is kept in the key values, so each reading goes over once, also
 * across restarts; readings that came while the store was not connected go with the next one.
 */
public class SHealthSubscriber implements CgmDataUpdateCallback {

    /**
     * mg/dL per mmol/L; for example, 180 mg/dL / 18.02 ≈ 9.99 mmol/L.
     */
    private static final float MGDL_PER_MMOL = 18.02f;

    private static SHealthSubscriber s_instance;

    private final CgmPresentationExtension m_extension;
    private final HealthDataStore m_store;
    /**
     * Written by the connection listener and read in evCgmData; volatile makes each write visible
     * to the reading thread.
     */
    private volatile boolean m_connected;

    /**
     * One subscriber per extension: a new extension (a new component graph) gets a new one.
     */
    public static synchronized SHealthSubscriber getInstance(Context context, CgmPresentationExtension extension) {
        // Compares references, so an extension that is equal but a different object still gets a
        // new subscriber.
        if (s_instance == null || s_instance.m_extension != extension) {
            s_instance = new SHealthSubscriber(context.getApplicationContext(), extension);
        }
        return s_instance;
    }

    private SHealthSubscriber(Context context, CgmPresentationExtension extension) {
        m_extension = extension;
        m_store = new HealthDataStore(context, new HealthDataStore.ConnectionListener() {
            @Override
            public void onConnected() {
                AppLog.i("SHealth", "onConnected");
                m_connected = true;
            }

            @Override
            public void onConnectionFailed(HealthConnectionErrorResult error) {
                AppLog.e("SHealth", "onConnectionFailed");
            }

            @Override
            public void onDisconnected() {
                m_connected = false;
            }
        });
        // Connecting is asynchronous, so events before onConnected are skipped. The stored
        // timestamp does not move, so the next event after connecting picks those readings up.
        m_store.connectService();
    }

    @Override
    public void evCgmData(EvCgmDataUpdate event) {
        if (m_connected) {
            sendNewReadings();
        }
    }

    /**
     * synchronized, so two events cannot both read the same window and insert it twice.
     */
    private synchronized void sendNewReadings() {
        SettingsStore keyValues = m_extension.getKeyValues();
        long lastSentSeconds = keyValues.getLastSHealthEGVTimeStamp();
        long nowSeconds = SystemTime.getCurrentSystemTime().getTimeInSeconds();
        List<DexGlucose> readings = m_extension.getCgmDataInInterval(new SystemTime(lastSentSeconds + 1), new SystemTime(nowSeconds + 1));

        HealthDataResolver.InsertRequest request = new HealthDataResolver.InsertRequest.Builder()
                .setDataType(HealthConstants.BloodGlucose.HEALTH_DATA_TYPE).build();
        long newestSeconds = lastSentSeconds;
        int count = 0;
        for (DexGlucose reading : readings) {
            long timeSeconds = reading.getSystemTimeStamp().getTimeInSeconds();
            int value = reading.getGlucoseValue();
            // Like the watch, only real readings: display-only ones and the special values outside
            // 39 to 401 are left out.
            if (!reading.isDisplayOnly() && value >= 39 && value <= 401) {
                long timeMilliseconds = TimeUnit.SECONDS.toMillis(timeSeconds);
                HealthData data = new HealthData();
                data.putLong(HealthConstants.BloodGlucose.START_TIME, timeMilliseconds);
                // The offset is the default zone's offset in milliseconds at that reading's own
                // instant, so readings on either side of a DST change get their own offsets.
                data.putLong(HealthConstants.BloodGlucose.TIME_OFFSET, TimeZone.getDefault().getOffset(timeMilliseconds));
                data.putFloat(HealthConstants.BloodGlucose.GLUCOSE, value / MGDL_PER_MMOL);
                request.addHealthData(data);
                count++;
            }
            // Skipped readings also move the mark forward, so they are not read again. Example:
            // last sent 1000, readings at 1300 (120 mg/dL) and 1600 (38). The first is sent as
            // about 6.66 mmol/L, the second is skipped, and 1600 is stored.
            newestSeconds = Math.max(newestSeconds, timeSeconds);
        }

        // No reading newer than the mark: nothing is inserted or stored.
        if (newestSeconds == lastSentSeconds) {
            return;
        }
        // If every reading was filtered out, there is no insert, but the mark still advances past
        // them.
        if (count > 0) {
            // await blocks the calling thread until the store answers.
            HealthResultHolder.BaseResult result = new HealthDataResolver(m_store, null).insert(request).await();
            // A failed insert leaves the mark unchanged, so the same readings are tried again on
            // the next event.
            if (result.getStatus() != HealthResultHolder.BaseResult.STATUS_SUCCESSFUL) {
                AppLog.e("SHealth", "Insert failed: " + result.getStatus());
                return;
            }
        }
        keyValues.setLastSHealthEGVTimeStamp(newestSeconds);
        AppLog.i("SHealth", "Sent " + count + " readings");
    }
}
