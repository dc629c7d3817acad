package com.fendaria.cgm.tx.mediator;

/**
 * Lambda like interface to pass the control for processing the payload.
 */
interface PayloadSink {
    /**
     * @param ble the BLE link
     * @param payload the BLE characteristic payload to process
     */
    void deliver(final BleLink ble, final byte[] payload);
}
