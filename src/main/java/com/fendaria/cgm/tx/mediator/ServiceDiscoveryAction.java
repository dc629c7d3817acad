/*
 * Starts service discovery and ends the step when the result comes back successful.
 * GattCallbackHandler reports failure here when the service or any expected characteristic is
 * missing, so a success means all of them are mapped.
 */
package com.fendaria.cgm.tx.mediator;

import android.bluetooth.BluetoothGatt;

/** Finds the transmitter's service and its characteristics. */
final class ServiceDiscoveryAction extends ConnectAction {
    private final ConnectSession m_data;

    ServiceDiscoveryAction(final ConnectSession data) {
        m_data = data;
    }

    @Override
    public final boolean isComplete() {
        return ConnectStep.ServiceDiscoveryEnd == m_data.getConnectStep();
    }

    @Override
    public final void onServicesDiscovered(final BleLink ble, final int status) {
        // A failed discovery fails the session, and the handler then disconnects.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            m_data.fail("Transmitter service not found: " + status);
            return;
        }
        m_data.setConnectStep(ConnectStep.ServiceDiscoveryEnd);
    }

    @Override
    public final void start(final BleLink ble) {
        m_data.setConnectStep(ConnectStep.ServiceDiscoveryStart);
        ble.discoverServices();
    }
}
