package com.fendaria.cgm.tx.mediator;

/** Interface for BLE callbacks related to connecting or disconnecting. */
interface ConnectionCallback {

    /**
     * Called when the transmitter connection is active.
     *
     * @return new BLE session to track BLE information
     */
    ConnectSession connected(String serverAddress);

    /**
     * Called when the transmitter disconnects.
     *
     * @param session transmitter connection data
     */
    void disconnected(ConnectSession session);
}
