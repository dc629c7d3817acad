/*
 * Google Play services Wearable data-layer link used by the data service. Outgoing data is
 * serialized with Gson and written as a JSON string in a data item at path "/cgm". Incoming
 * changes to items at "/cgm_refresh" are forwarded to the listener as refresh requests. The client
 * is built in the constructor but connected only when data is sent, and the data listener is
 * attached in onConnected. Because of that, refresh requests from the watch are heard only after
 * the first send has connected the client.
 */
package com.fendaria.cgm.activities.wear;

import android.content.Context;
import android.os.Bundle;

import com.fendaria.cgm.logging.AppLog;
import com.fendaria.cgm.presentation_supplement.model.DexWatchData;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

public class WearableUtilities implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        DataApi.DataListener{

    GoogleApiClient m_googleApiClient;
    /**
     * Data map key that holds the JSON string inside the "/cgm" item.
     */
    private static final String FOLLOWER_LIST_KEY = "FollowerList";

    private WearableDataUpdateListener m_listener;

    public WearableUtilities(Context context, WearableDataUpdateListener listener){
        m_listener = listener;
        m_googleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Wearable.API)  // used for data layer API
                .build();
    }

    public void sendDataToWearable(DexWatchData data) {
        Gson gson = new Gson();
        // Gson serializes the whole DexWatchData, so its field names become the JSON keys the watch
        // parses.
        String jsonString = gson.toJson(data);
        AppLog.d("Wear", jsonString);

        sendStringToWearable(jsonString);
    }

    /**
     * Each send gets its own thread because await blocks for up to a minute.
     */
    private void sendStringToWearable(final String jsonString) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Connecting is asynchronous, and repeated calls while connected or connecting
                // have no further effect.
                m_googleApiClient.connect();

                // The data layer keeps one item per path, so each send replaces the previous
                // payload at "/cgm".
                PutDataMapRequest dataMap = PutDataMapRequest.create("/cgm");
                dataMap.getDataMap().putString(FOLLOWER_LIST_KEY, jsonString);
                PutDataRequest request = dataMap.asPutDataRequest();
                PendingResult<DataApi.DataItemResult> pendingResult = Wearable.DataApi.putDataItem(m_googleApiClient, request);

                // A timeout also yields a non-success status and is logged like any other failure.
                DataApi.DataItemResult result = pendingResult.await(1, TimeUnit.MINUTES);
                if (!result.getStatus().isSuccess()) {
                    AppLog.e(getClass().getSimpleName(), "Failed to send data to watch. Status code: " + result.getStatus());
                }
            }
        }).start();
    }

    @Override
    public void onConnected(Bundle bundle) {
        AppLog.i("Wear","onConnected");
        // Attached only once a connection exists; onDestroy removes it.
        Wearable.DataApi.addListener(m_googleApiClient, this);
    }

    @Override
    public void onConnectionSuspended(int i) {
        AppLog.d("Wear","onConnectionSuspended");
    }

    public void onDestroy(){
        // Removes the listener attached in onConnected and closes the connection made by sending.
        Wearable.DataApi.removeListener(m_googleApiClient, this);
        m_googleApiClient.disconnect();
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        // Only changed items whose path is exactly "/cgm_refresh" count; deletions and other paths
        // are ignored.
        for(DataEvent event : dataEvents) {
            if(event.getType() == DataEvent.TYPE_CHANGED){
                if(event.getDataItem().getUri().getPath().compareTo("/cgm_refresh") == 0) {
                    AppLog.d("Wear", "onDataChanged");
                    m_listener.onDataRefresh();
                }
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        AppLog.d("Wear","onConnectionFailed");
    }
}
