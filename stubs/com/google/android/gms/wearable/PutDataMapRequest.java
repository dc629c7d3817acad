// Stand-in for Play services' com.google.android.gms.wearable.PutDataMapRequest: builds a
// PutDataRequest from a path and a DataMap.
package com.google.android.gms.wearable;

public class PutDataMapRequest
{
    private final String m_path;
    private final DataMap m_dataMap = new DataMap();

    private PutDataMapRequest(String path)
    {
        m_path = path;
    }

    public static PutDataMapRequest create(String path)
    {
        return new PutDataMapRequest(path);
    }

    public DataMap getDataMap()
    {
        return m_dataMap;
    }

    /**
     * The request takes a copy, so later changes to the map do not reach it.
     */
    public PutDataRequest asPutDataRequest()
    {
        return new PutDataRequest(m_path, m_dataMap.copy());
    }
}
