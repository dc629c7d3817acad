// Stand-in for the health platform SDK's com.samsung.android.sdk.healthdata.HealthDataStore: the
// connection to the platform's health data store. Here the store lives in this process, one per
// application (a store of a new application, as in each Robolectric test, starts empty); the user's
// consent to write is taken as given. connectService() always succeeds and, as in the SDK, tells
// the listener on the main thread.
package com.samsung.android.sdk.healthdata;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HealthDataStore
{
    public interface ConnectionListener
    {
        void onConnected();
        void onConnectionFailed(HealthConnectionErrorResult error);
        void onDisconnected();
    }

    private static Context s_application;
    private static Map<String, List<HealthData>> s_data = new HashMap<>();

    private final ConnectionListener m_listener;
    private final Handler m_mainHandler = new Handler(Looper.getMainLooper());

    public HealthDataStore(Context context, ConnectionListener listener)
    {
        m_listener = listener;
        synchronized (HealthDataStore.class)
        {
            if (s_application != context.getApplicationContext())
            {
                s_application = context.getApplicationContext();
                s_data = new HashMap<>();
            }
        }
    }

    public void connectService()
    {
        m_mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                m_listener.onConnected();
            }
        });
    }

    public void disconnectService()
    {
        m_mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                m_listener.onDisconnected();
            }
        });
    }

    static synchronized void store(String dataType, List<HealthData> data)
    {
        List<HealthData> stored = s_data.get(dataType);
        if (stored == null)
        {
            stored = new ArrayList<>();
            s_data.put(dataType, stored);
        }
        stored.addAll(data);
    }

    /**
     * What the platform holds of a data type, oldest first. Not part of the SDK: it is how a test
     * sees what the app handed over.
     */
    public static synchronized List<HealthData> getStoredData(String dataType)
    {
        List<HealthData> stored = s_data.get(dataType);
        return stored == null ? new ArrayList<HealthData>() : new ArrayList<>(stored);
    }
}
