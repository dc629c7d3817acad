package com.fendaria.cgm.component_provider;

import android.os.Binder;

import com.fendaria.cgm.time.IntervalListener;

/**
 * Lets the component that binds to CgmService receive its heartbeats.
 */
final class CgmBinder extends Binder {
    private final CgmService m_service;

    CgmBinder(CgmService service) {
        m_service = service;
    }

    void setIntervalListener(IntervalListener listener) {
        m_service.m_listener = listener;
    }
}
