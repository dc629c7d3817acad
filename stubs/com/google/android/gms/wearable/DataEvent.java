// Stand-in for Play services' com.google.android.gms.wearable.DataEvent: one change of a data item
// on the in-process data layer.
package com.google.android.gms.wearable;

public class DataEvent
{
    public static final int TYPE_CHANGED = 1;

    private final int m_type;
    private final DataItem m_dataItem;

    DataEvent(int type, DataItem dataItem)
    {
        m_type = type;
        m_dataItem = dataItem;
    }

    public int getType()
    {
        return m_type;
    }

    public DataItem getDataItem()
    {
        return m_dataItem;
    }
}
