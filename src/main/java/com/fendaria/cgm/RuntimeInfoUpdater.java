/*
 * Runnable started on its own thread by CgmApplication that sends the app name, SW11170, version
 * name, device maker and model, OS name and OS release to the share component held by
 * ActivitiesConnections.
 */
package com.fendaria.cgm;

import android.content.pm.PackageManager;
import android.os.Build;

import com.fendaria.cgm.activities.ActivitiesConnections;
import com.fendaria.cgm.region1.mgdl.R;

final class RuntimeInfoUpdater implements Runnable
{
    private CgmApplication app;
    
    RuntimeInfoUpdater(CgmApplication application)
    {
        app = application;
    }
    
    @Override
    public final void run()
    {
        String appVersion;
        try
        {
            // A missing own package is rethrown unchecked, ending this background thread before
            // anything is sent.
            appVersion = app.getApplicationContext().getPackageManager().
                    getPackageInfo(app.getPackageName(), 0).versionName;
        }
        catch(PackageManager.NameNotFoundException e)
        {
            throw new RuntimeException(e);
        }
    
        ActivitiesConnections.instance().getShareComponent().updateRuntimeInfo(app.getString(R.string.app_name),
                            "SW11170", appVersion, Build.MANUFACTURER, Build.MODEL,
                            app.getString(R.string.device_os_name), Build.VERSION.RELEASE);
    }
}
