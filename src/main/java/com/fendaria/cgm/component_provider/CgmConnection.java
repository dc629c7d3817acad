/*
 * Connects the interval dispatcher to CgmService: once bound, the dispatcher becomes the service's
 * interval listener, and when the binding drops the listener is cleared, so heartbeats stop
 * reaching it.
 */
package com.fendaria.cgm.component_provider;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Hands CgmService's heartbeats to the interval dispatcher while bound.
 */
final class CgmConnection implements ServiceConnection {
    private final IntervalDispatcher m_dispatcher;
    private CgmBinder m_binder;

    CgmConnection(IntervalDispatcher dispatcher) {
        m_dispatcher = dispatcher;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Any other kind of binder is ignored and m_binder stays null, so a later disconnect does
        // nothing.
        if (service instanceof CgmBinder) {
            m_binder = (CgmBinder) service;
            m_binder.setIntervalListener(m_dispatcher);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        if (m_binder != null) {
            m_binder.setIntervalListener(null);
            m_binder = null;
        }
    }
}
