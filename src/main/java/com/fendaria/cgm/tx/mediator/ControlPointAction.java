package com.fendaria.cgm.tx.mediator;

import android.bluetooth.BluetoothGatt;

/**
 * A connect action that talks over the control point: each request written there is answered by
 * one indication, which ControlPointTracker hands to deliver once the write has completed too.
 */
abstract class ControlPointAction extends ConnectAction implements PayloadSink {
    /** Connection session. */
    final ConnectSession m_data;
    private final ConnectStep m_startStep;
    private final ConnectStep m_endStep;
    private final ControlPointTracker m_tracker;

    ControlPointAction(final ConnectSession data, final ConnectStep startStep, final ConnectStep endStep) {
        m_data = data;
        m_startStep = startStep;
        m_endStep = endStep;
        m_tracker = new ControlPointTracker(GattCharacteristic.CgmControlPoint, data, this);
    }

    /** Write the first request, or finish at once when there is nothing to ask. */
    abstract void begin(final BleLink ble);

    /** Write one request; its answer goes to deliver. */
    final void send(final BleLink ble, final byte[] request) {
        m_tracker.activate(m_startStep, m_startStep);
        ble.write(GattCharacteristic.CgmControlPoint, request);
    }

    final void finish() {
        m_data.setConnectStep(m_endStep);
    }

    /** {@inheritDoc} */
    @Override
    public final boolean isComplete() {
        return m_endStep == m_data.getConnectStep();
    }

    /** {@inheritDoc} */
    @Override
    public final void start(final BleLink ble) {
        m_data.setConnectStep(m_startStep);
        begin(ble);
    }

    /** {@inheritDoc} */
    @Override
    public void onCharacteristicChanged(final BleLink ble, final GattCharacteristic characteristic, final byte[] value) {
        m_tracker.onNotify(characteristic, value);
        m_tracker.tryComplete(ble);
    }

    /** {@inheritDoc} */
    @Override
    public final void onCharacteristicWrite(final BleLink ble, final GattCharacteristic characteristic,
                                            final byte[] value, final int status) {
        if (status != BluetoothGatt.GATT_SUCCESS) {
            m_data.fail("Control point write failed: " + status);
            return;
        }
        m_tracker.onWrite(characteristic, value, status);
        m_tracker.tryComplete(ble);
    }
}
