/*
 * Called with an event id when a timeout scheduled through TimeScheduler expires.
 */
package com.fendaria.cgm.time;

public interface TimerCallback {
    public void evTimerExpired(long eventId);
}
