/*
 * Turns on updates for two characteristics in a fixed order: the control point first, then the
 * backfill stream once the first descriptor write succeeds. The step ends only when the backfill
 * subscription is confirmed, and a refused descriptor write fails the session.
 */
package com.fendaria.cgm.tx.mediator;

import android.bluetooth.BluetoothGatt;

/** Turns on the control point's indications, then the backfill stream's notifications. */
final class SecureLinkSubscribeAction extends ConnectAction {
    private final ConnectSession m_data;

    SecureLinkSubscribeAction(final ConnectSession data) {
        m_data = data;
    }

    @Override
    public final boolean isComplete() {
        return ConnectStep.SecureLinkSubscribeEnd == m_data.getConnectStep();
    }

    @Override
    public final void onCharacteristicChangedEnabled(final BleLink ble, final GattCharacteristic characteristic,
                                                     final int status) {
        if (status != BluetoothGatt.GATT_SUCCESS) {
            m_data.fail("Subscription refused: " + characteristic + " " + status);
        } else if (characteristic == GattCharacteristic.CgmControlPoint) {
            ble.enableNotification(GattCharacteristic.Backfill);
        } else if (characteristic == GattCharacteristic.Backfill) {
            m_data.setConnectStep(ConnectStep.SecureLinkSubscribeEnd);
        }
    }

    @Override
    public final void start(final BleLink ble) {
        m_data.setConnectStep(ConnectStep.SecureLinkSubscribeStart);
        ble.enableNotification(GattCharacteristic.CgmControlPoint);
    }
}
