package com.fendaria.cgm.tx.mediator;

import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.model.enums.BluetoothRadioState;
import com.fendaria.cgm.time.IntervalListener;

/**
 * Listener for connection events, registered through
 * TransmitterMediator.registerCommunicationCallback. Because it extends IntervalListener, every
 * implementer must also provide that interface's methods, so one object receives both connection
 * events and interval notifications.
 */
public interface CommunicationCallback extends IntervalListener {

    /**
     * Fired when communication connects successfully.
     *
     * @param connectionSuccess the connection success.
     */
    void evConnectionSuccess(EvConnectionSuccess connectionSuccess);

    /**
     * Fired when there is a communication error.
     *
     * @param connectionError  the communication error.
     */
    void evConnectionError(EvConnectionError connectionError);

    /**
     * Fired when the monitor connects to an incompatible transmitter.
     *
     * @param connectedTransmitterId  the id of the connected transmitter.
     * @param discoveryDevice         the discovery device.
     */
    void evIncompatibleTransmitter(TransmitterId connectedTransmitterId, String discoveryDevice);

    /**
     * Fired when the bluetooth radio state changes.
     *
     * @param btState  the bluetooth radio state.
     */
    void evBluetoothRadioChange(BluetoothRadioState btState);

    /**
     * Fired when coarse location permission is gained or lost.
     * @param isEnabled  true when coarse location permission is enabled.
     */
    void evCoarseLocationPermission(boolean isEnabled);
}
