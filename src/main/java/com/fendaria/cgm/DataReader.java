/*
 * Bridges glucose data from a paired phone to the watch over the Wearable Data API. Construction
 * connects a GoogleApiClient and registers a local refresh receiver; on the first connection the
 * reader subscribes to data changes and posts a "/cgm_refresh" item to ask the phone for data.
 * Each changed "/cgm" item is parsed from JSON, saved to private SharedPreferences, used to set
 * the app clock offset, and handed to every registered DataUpdateDelegate. A "CGM_WATCH_REFRESH"
 * broadcast replays the last saved data instead, and tearDown undoes the listener, the receiver
 * and the connection.
 */
package com.fendaria.cgm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.fendaria.cgm.logging.AppLog;
import com.fendaria.cgm.presentation_supplement.model.DexWatchData;
import com.fendaria.cgm.time.AppClock;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.UUID;

public class DataReader implements DataApi.DataListener,
    GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener {

  /**
   * DataMap key whose string value holds the JSON form of a DexWatchData.
   */
  private static final String FOLLOWER_LIST_KEY = "FollowerList";
  private static final String PREFERENCE_FILE = "com.fendaria.FOLLOW_WATCH_PREFERENCES";
  private static final String GLUCOSE_DATA = "GLUCOSE_DATA";

  private Context m_applicationContext;
  private ArrayList<DataUpdateDelegate> delegates = new ArrayList<DataUpdateDelegate>();
  /**
   * Cleared on the first onConnected, so the listener is added and data requested once per reader,
   * not again after a reconnect.
   */
  private boolean m_needDataFirstTime = true;
  private GoogleApiClient m_googleApiClient;

  public DataReader(Context applicationContext) {
    // Keeps the application context, so the receiver registered below and unregistered in tearDown
    // use the same context.
    m_applicationContext = applicationContext.getApplicationContext();
    m_googleApiClient = new GoogleApiClient.Builder(m_applicationContext)
        .addApi(Wearable.API)
        .addConnectionCallbacks(this)
        .addOnConnectionFailedListener(this)
        .build();
    // connect() returns at once; anything that needs the connection waits for onConnected.
    m_googleApiClient.connect();
    m_applicationContext.registerReceiver(m_refreshReceiver,
        new IntentFilter("CGM_WATCH_REFRESH"));
  }

  @Override
  public void onConnected(Bundle bundle) {
    AppLog.d("Wear", "onConnected");

    if (m_needDataFirstTime) {
      m_needDataFirstTime = false;
      Wearable.DataApi.addListener(m_googleApiClient, this);
      AppLog.d("Wear", "onConnected: requesting data");
      askForData();
    }
  }

  /**
   * Suspension and connection failure are ignored here; no retry is made.
   */
  @Override
  public void onConnectionSuspended(int cause) {

  }

  @Override
  public void onConnectionFailed(ConnectionResult connectionResult) {

  }

  public void askForData() {
    PutDataMapRequest putDataMapReq = PutDataMapRequest.create("/cgm_refresh");
    // A new random UUID makes each request's content differ from the last, so the Data API reports
    // a change for every request even when nothing else differs.
    putDataMapReq.getDataMap().putString("Randomizer", UUID.randomUUID().toString());
    PutDataRequest putDataReq = putDataMapReq.asPutDataRequest();
    Wearable.DataApi.putDataItem(m_googleApiClient, putDataReq);
  }

  private BroadcastReceiver m_refreshReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Replays the last data saved to preferences; nothing is fetched from the phone on this
      // path.
      loadData();
    }
  };


  @Override
  public void onDataChanged(DataEventBuffer dataEventBuffer) {
    AppLog.d("Wear", "onDataChanged");

    for (DataEvent event : dataEventBuffer) {
      if (event.getType() == DataEvent.TYPE_CHANGED) {
        DataItem item = event.getDataItem();

        // Only items on the "/cgm" path are read; the "/cgm_refresh" items this reader writes
        // itself are skipped.
        if (item.getUri().getPath().compareTo("/cgm") == 0) {
          DataMap dataMap = DataMapItem.fromDataItem(item).getDataMap();
          String jsonData = dataMap.getString(FOLLOWER_LIST_KEY);
          DexWatchData watchData =  unJsonify(jsonData);          
          // Saving before notifying means a later loadData hands out this same data.
          saveWatchData(m_applicationContext, watchData);
          AppClock.setTimeOffsetSeconds(watchData.getTimeOffsetSeconds());
          notifyDelegates(watchData);
        }
      }
    }
  }

  private void saveWatchData(Context context, DexWatchData data) {
    SharedPreferences sharedPref = context.getApplicationContext().getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPref.edit();
    Gson gson = new Gson();
    editor.putString(GLUCOSE_DATA, gson.toJson(data));
    // commit() writes synchronously, so the JSON is stored before the delegates run.
    editor.commit();
  }

  private DexWatchData readWatchData() {
    SharedPreferences sharedPref = m_applicationContext.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
    String glucoseDataJson = sharedPref.getString(GLUCOSE_DATA, null);

    if (glucoseDataJson != null) {
      return unJsonify(glucoseDataJson);
    }

    return null;
  }

  /**
   * Passes null to the delegates when nothing has been saved yet, so every delegate must accept
   * null.
   */
  public void loadData() {
    DexWatchData watchData = readWatchData();
    notifyDelegates(watchData);
  }

  private DexWatchData unJsonify(String jsonString) {
    Gson gson = new Gson();
    return gson.fromJson(jsonString, DexWatchData.class);
  }

  /**
   * The list keeps order and duplicates; a delegate added twice is called twice per update.
   */
  public void addDataUpdateDelegate(DataUpdateDelegate dataReceiver) {
    delegates.add(dataReceiver);
  }

  private void notifyDelegates(DexWatchData watchData) {
    for (DataUpdateDelegate delegate : delegates) {
      delegate.onDataUpdated(watchData);
    }
  }

  public void tearDown() {
    Wearable.DataApi.removeListener(m_googleApiClient, this);
    m_applicationContext.unregisterReceiver(m_refreshReceiver);
    m_googleApiClient.disconnect();
  }

}
