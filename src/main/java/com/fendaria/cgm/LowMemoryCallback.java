/*
 * The application registers this callback, and the system calls onLowMemory when memory runs
 * short. Configuration changes are ignored.
 */
package com.fendaria.cgm;

import android.app.ActivityManager;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;

import com.fendaria.cgm.tech_support_logger.TechSupportLogger;

/**
 * Logs the free memory for tech support when the system runs low on it.
 */
final class LowMemoryCallback implements ComponentCallbacks
{
    private final CgmApplication m_application;

    LowMemoryCallback(CgmApplication application)
    {
        m_application = application;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
    }

    @Override
    public void onLowMemory()
    {
        // getMemoryInfo fills this object in place.
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) m_application.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        // availMem is in bytes, so this logs kibibytes: 2147483648 bytes gives 2097152.
        TechSupportLogger.logMemoryLevel((int) (memoryInfo.availMem / 1024));
    }
}
