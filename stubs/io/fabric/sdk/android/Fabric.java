// Stand-in for the Fabric SDK (io.fabric.sdk.android.Fabric) that starts crash-report kits: it
// records nothing beyond an Android log line.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public final class Fabric
{
    private Fabric()
    {
    }

    public static void with(Context context, Object... kits)
    {
        Log.i("Fabric", "crash reports are not sent from this build");
    }
}
