// Stand-in for Play services' com.google.android.gms.wearable.DataEventBuffer: the events handed to
// a DataApi.DataListener in one call.
package com.google.android.gms.wearable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataEventBuffer implements Iterable<DataEvent>
{
    private final List<DataEvent> m_events;

    DataEventBuffer(List<DataEvent> events)
    {
        m_events = new ArrayList<>(events);
    }

    @Override
    public Iterator<DataEvent> iterator()
    {
        return m_events.iterator();
    }
}
