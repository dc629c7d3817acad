/*
 * Runs a TimerCallback after a delay in milliseconds, either exactly or inexactly, and cancels it.
 */
package com.fendaria.cgm.time;

public interface TimeScheduler {
    public void scheduleTimeoutExact(long intervalMilliseconds, TimerCallback callback);
    public void scheduleTimeoutInexact(long intervalMilliseconds, TimerCallback callback);
    public void cancelTimeout(TimerCallback callback);
}
