// Stand-in for Play services' com.google.android.gms.wearable.DataMapItem: reads a data item's
// content as a DataMap.
package com.google.android.gms.wearable;

public class DataMapItem
{
    private final DataMap m_dataMap;

    private DataMapItem(DataMap dataMap)
    {
        m_dataMap = dataMap;
    }

    public static DataMapItem fromDataItem(DataItem dataItem)
    {
        return new DataMapItem(dataItem.m_dataMap.copy());
    }

    public DataMap getDataMap()
    {
        return m_dataMap;
    }
}
