package com.fendaria.cgm.tx.mediator;

import android.bluetooth.BluetoothDevice;

import com.fendaria.cgm.model.TransmitterId;

/** Receives what TransmitterScanner finds. */
interface TransmitterScanListener {

    /** The transmitter advertised, but its hardware id is one this app does not work with. */
    void scanDetectedIncompatible(TransmitterId transmitterId, BluetoothDevice device, int uhid);

    /** The scan could not run. */
    void scanFailed(String reason);

    /** The transmitter advertised and can be connected. */
    void scanResult(TransmitterId transmitterId, BluetoothDevice device);
}
