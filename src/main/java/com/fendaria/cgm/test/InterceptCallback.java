/*
 * Sits between the real mediator and the SimulatedCommunicator, writing straight into the owner's
 * package-visible fields. Two of the six events update owner state before fanning out, and the
 * other four are forwarded unchanged. Forwarding runs through the owner's list in iteration order,
 * on the thread that delivered the event.
 */
package com.fendaria.cgm.test;

import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.model.enums.BluetoothRadioState;
import com.fendaria.cgm.time.AppClock;
import com.fendaria.cgm.tx.mediator.CommunicationCallback;
import com.fendaria.cgm.tx.mediator.EvConnectionError;
import com.fendaria.cgm.tx.mediator.EvConnectionSuccess;

/**
 * Registered on the real mediator; passes each of its events on to the callbacks registered with
 * the SimulatedCommunicator. It counts connection errors and stamps the time (seconds) of the last
 * connection success.
 */
final class InterceptCallback implements CommunicationCallback
{
    private final SimulatedCommunicator m_owner;

    InterceptCallback(SimulatedCommunicator owner) {
        m_owner = owner;
    }

    @Override public void evConnectionSuccess(EvConnectionSuccess connectionSuccess) {
        // The time is stamped before the callbacks run, so a callback that reads the owner's last
        // success time already sees this connection.
        m_owner.m_lastConnectionSuccessTime = AppClock.currentTimeSeconds();
        // No lock or copy is taken, so the owner's list must not change while an event is being
        // forwarded.
        for (CommunicationCallback cb : m_owner.m_callbacks) {
            cb.evConnectionSuccess(connectionSuccess);
        }
    }

    @Override public void evConnectionError(EvConnectionError connectionError) {
        // The error is counted before forwarding, so callbacks see the new total; here the count
        // only grows.
        ++m_owner.m_connectionErrorCount;
        for (CommunicationCallback cb : m_owner.m_callbacks) {
            cb.evConnectionError(connectionError);
        }
    }

    @Override public void evIncompatibleTransmitter(TransmitterId connectedTransmitterId, String discoveryDevice) {
        for (CommunicationCallback cb : m_owner.m_callbacks) {
            cb.evIncompatibleTransmitter(connectedTransmitterId, discoveryDevice);
        }
    }

    @Override public void evBluetoothRadioChange(BluetoothRadioState btState) {
        for (CommunicationCallback cb : m_owner.m_callbacks) {
            cb.evBluetoothRadioChange(btState);
        }
    }

    @Override public void evCoarseLocationPermission(boolean isEnabled) {
        for (CommunicationCallback cb : m_owner.m_callbacks) {
            cb.evCoarseLocationPermission(isEnabled);
        }
    }

    @Override public void evInterval() {
        for (CommunicationCallback cb : m_owner.m_callbacks) {
            cb.evInterval();
        }
    }
}
