// Stand-in for Play services' com.google.android.gms.wearable.Wearable: the entry to the
// in-process data layer (one DataApi per process).
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public final class Wearable
{
    public static final Api API = new Api("Wearable.API");
    public static final DataApi DataApi = new DataApi();

    private Wearable()
    {
    }
}
