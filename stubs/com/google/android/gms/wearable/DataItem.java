// Stand-in for Play services' com.google.android.gms.wearable.DataItem: a stored item of the
// in-process data layer, addressed wear://local/<path>.
package com.google.android.gms.wearable;

import android.net.Uri;

public class DataItem
{
    private final Uri m_uri;
    final DataMap m_dataMap;

    DataItem(String path, DataMap dataMap)
    {
        m_uri = new Uri.Builder().scheme("wear").authority("local").path(path).build();
        m_dataMap = dataMap;
    }

    public Uri getUri()
    {
        return m_uri;
    }
}
