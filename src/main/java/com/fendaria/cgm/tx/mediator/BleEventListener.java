package com.fendaria.cgm.tx.mediator;

import com.fendaria.cgm.model.TransmitterId;

/** Receives what BleTransmitterController does and finds. */
interface BleEventListener {

    /** A scan for the transmitter, or a reconnect to its stored address, started. */
    void evScanStart(TransmitterId transmitterId, String deviceAddress);

    /** A connection went through all its steps. */
    void evConnectionSuccess(ConnectSession session);

    /** A connection ended before its steps were done. */
    void evConnectionError(ConnectSession session);

    /** Follows each successful connection. */
    void evInterval();

    /** The scan found the transmitter, but of hardware this app does not work with. */
    void evScanIncompatibleTransmitter(TransmitterId transmitterId, String deviceName, String deviceAddress, int uhid);

    /** The scan could not run. */
    void evScanError(String reason);

    /** The controller started. */
    void evCommunicationStart();

    /** The controller stopped. */
    void evCommunicationEnd();
}
