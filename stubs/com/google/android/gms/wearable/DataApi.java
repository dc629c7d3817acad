// Stand-in for Play services' com.google.android.gms.wearable.DataApi: an in-process data layer of
// the process's application (a client of a new application, as in each Robolectric test, starts a
// fresh one). It keeps one item per path; putDataItem stores the item and, when its content
// changed, delivers a TYPE_CHANGED event to every listener registered in the application, on the
// main thread as Play services does. So the phone's sender and the watch's reader, both in this
// process, meet here.
package com.google.android.gms.wearable;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DataApi
{
    public interface DataListener
    {
        void onDataChanged(DataEventBuffer dataEvents);
    }

    public interface DataItemResult
    {
        Status getStatus();
    }

    /**
     * The items and listeners of one application.
     */
    private static final class Layer
    {
        final Map<String, DataMap> m_items = new HashMap<>();
        final List<DataListener> m_listeners = new CopyOnWriteArrayList<>();
    }

    private Context m_application;
    private Layer m_layer;

    DataApi()
    {
    }

    private synchronized Layer getLayer(GoogleApiClient client)
    {
        if (m_application != client.getContext())
        {
            m_application = client.getContext();
            m_layer = new Layer();
        }
        return m_layer;
    }

    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request)
    {
        Layer layer = getLayer(client);
        boolean changed;
        synchronized (layer)
        {
            changed = !request.m_dataMap.equals(layer.m_items.get(request.m_path));
            layer.m_items.put(request.m_path, request.m_dataMap);
        }

        if (changed)
        {
            final DataEventBuffer events = new DataEventBuffer(Collections.singletonList(
                    new DataEvent(DataEvent.TYPE_CHANGED, new DataItem(request.m_path, request.m_dataMap))));
            Handler mainHandler = new Handler(Looper.getMainLooper());
            for (final DataListener listener : layer.m_listeners)
            {
                mainHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        listener.onDataChanged(events);
                    }
                });
            }
        }

        return new PendingResult<DataItemResult>(new DataItemResult()
        {
            @Override
            public Status getStatus()
            {
                return Status.RESULT_SUCCESS;
            }
        });
    }

    public PendingResult<Status> addListener(GoogleApiClient client, DataListener listener)
    {
        getLayer(client).m_listeners.add(listener);
        return new PendingResult<Status>(Status.RESULT_SUCCESS);
    }

    public PendingResult<Status> removeListener(GoogleApiClient client, DataListener listener)
    {
        getLayer(client).m_listeners.remove(listener);
        return new PendingResult<Status>(Status.RESULT_SUCCESS);
    }
}
