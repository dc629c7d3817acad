// Stand-in for Play services' com.google.android.gms.wearable.PutDataRequest: a data item to be
// put on the in-process data layer (its path and content).
package com.google.android.gms.wearable;

public class PutDataRequest
{
    final String m_path;
    final DataMap m_dataMap;

    PutDataRequest(String path, DataMap dataMap)
    {
        m_path = path;
        m_dataMap = dataMap;
    }
}
