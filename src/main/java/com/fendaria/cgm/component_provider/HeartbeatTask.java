package com.fendaria.cgm.component_provider;

import android.os.SystemClock;

/**
 * One heartbeat: tells the interval listener, sets the next alarm and lets the device sleep again.
 */
final class HeartbeatTask implements Runnable {
    private final CgmService m_service;

    HeartbeatTask(CgmService service) {
        m_service = service;
    }

    @Override
    public void run() {
        try {
            if (m_service.m_listener != null) {
                m_service.m_listener.evInterval();
            }
            m_service.createNextHeartbeat(SystemClock.elapsedRealtime() + CgmService.HEARTBEAT_INTERVAL_MS);
        } finally {
            if (m_service.m_wakeLock.isHeld()) {
                m_service.m_wakeLock.release();
            }
        }
    }
}
