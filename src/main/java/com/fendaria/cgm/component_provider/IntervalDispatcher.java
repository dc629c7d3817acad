/*
 * Passes each interval event to every registered listener in registration order. The builder
 * shares one instance as the heartbeat source and passes it to CgmConnection. Registering or
 * unregistering from inside evInterval throws ConcurrentModificationException.
 */
package com.fendaria.cgm.component_provider;

import com.fendaria.cgm.time.IntervalListener;
import com.fendaria.cgm.time.IntervalSource;

import java.util.ArrayList;

final class IntervalDispatcher implements IntervalListener, IntervalSource {
    private ArrayList<IntervalListener> listeners = new ArrayList<>();

    IntervalDispatcher() {
    }

    @Override
    public final void evInterval() {
        for (IntervalListener listener : listeners) {
            listener.evInterval();
        }
    }

    @Override
    public final void registerIntervalListener(IntervalListener listener) {
        listeners.add(listener);
    }

    @Override
    public final void unregisterIntervalListener(IntervalListener listener) {
        listeners.remove(listener);
    }
}
