// Stand-in for Play services' com.google.android.gms.common.api.GoogleApiClient: a client of the
// in-process data layer of its application (see com.google.android.gms.wearable.DataApi).
// connect() always succeeds; as in Play services, onConnected comes once per connection, on the
// main thread.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient
{
    public interface ConnectionCallbacks
    {
        void onConnected(Bundle connectionHint);
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener
    {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder
    {
        private final Context m_context;
        private final List<ConnectionCallbacks> m_connectionCallbacks = new ArrayList<>();

        public Builder(Context context)
        {
            m_context = context.getApplicationContext();
        }

        public Builder addApi(Api api)
        {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks)
        {
            m_connectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener)
        {
            return this;
        }

        public GoogleApiClient build()
        {
            return new GoogleApiClient(m_context, m_connectionCallbacks);
        }
    }

    private final Context m_context;
    private final List<ConnectionCallbacks> m_connectionCallbacks;
    private final Handler m_mainHandler = new Handler(Looper.getMainLooper());
    private boolean m_connected;

    private GoogleApiClient(Context context, List<ConnectionCallbacks> connectionCallbacks)
    {
        m_context = context;
        m_connectionCallbacks = connectionCallbacks;
    }

    /**
     * The application context the client was built with.
     */
    public Context getContext()
    {
        return m_context;
    }

    /**
     * A second call on a connected client does nothing, as in Play services.
     */
    public synchronized void connect()
    {
        if (m_connected)
        {
            return;
        }
        m_connected = true;
        m_mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                for (ConnectionCallbacks callbacks : m_connectionCallbacks)
                {
                    callbacks.onConnected(null);
                }
            }
        });
    }

    /**
     * Ends the connection; a later connect() connects again.
     */
    public synchronized void disconnect()
    {
        m_connected = false;
    }
}
