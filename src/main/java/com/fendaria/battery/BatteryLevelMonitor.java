/*
 * create builds the monitor and registers it with the interval source, and the monitor then reads
 * the battery state on each interval. It keeps only the application context and has no state
 * between intervals.
 */
package com.fendaria.battery;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.fendaria.cgm.tech_support_logger.TechSupportLogger;
import com.fendaria.cgm.time.IntervalListener;
import com.fendaria.cgm.time.IntervalSource;

/**
 * On each interval, logs the phone's battery level (percent) and whether it is charging, read from
 * the sticky ACTION_BATTERY_CHANGED broadcast.
 */
public final class BatteryLevelMonitor implements IntervalListener
{
    private final Context m_context;

    private BatteryLevelMonitor(Context context)
    {
        // The application context outlives any single activity, so the monitor can stay registered
        // with the interval source without holding a screen.
        m_context = context.getApplicationContext();
    }

    public static BatteryLevelMonitor create(IntervalSource intervalSource, Context context)
    {
        BatteryLevelMonitor monitor = new BatteryLevelMonitor(context);
        intervalSource.registerIntervalListener(monitor);
        return monitor;
    }

    @Override
    public void evInterval()
    {
        // Passing a null receiver registers nothing and returns the current sticky battery intent.
        Intent batteryStatus = m_context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // No battery broadcast has been sent yet.
        if (batteryStatus == null)
        {
            return;
        }

        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // A full battery counts as charging along with a charging one.
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Converts the level to percent, for example level 45 on scale 50 gives 45 * 100 / 50 =
        // 90.
        TechSupportLogger.logBatteryLevel(isCharging, level * 100 / scale);
    }
}
