package com.fendaria.cgm.component_provider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the local heartbeat broadcast and runs the heartbeat on the service's thread, keeping
 * the device awake until it is done.
 */
final class HeartbeatReceiver extends BroadcastReceiver {
    /**
     * The wake lock is let go after this even if the heartbeat hangs.
     */
    private static final long WAKE_LOCK_TIMEOUT_MS = 60 * 1000L;

    private final CgmService m_service;

    HeartbeatReceiver(CgmService service) {
        m_service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        m_service.m_wakeLock.acquire(WAKE_LOCK_TIMEOUT_MS);
        m_service.m_handler.post(m_service.m_heartbeatTask);
    }
}
