/*
 * Supplies RealTimeClock with SystemClock.elapsedRealtime, milliseconds since boot that keep
 * counting through deep sleep.
 */
package com.fendaria.cgm;

import android.os.SystemClock;

import com.fendaria.cgm.time.RealTimeClock;

final class ElapsedRealtimeClock implements RealTimeClock.Provider
{
    ElapsedRealtimeClock()
    {
    }
    
    @Override
    public final long elapsedRealtime()
    {
        return SystemClock.elapsedRealtime();
    }
}
