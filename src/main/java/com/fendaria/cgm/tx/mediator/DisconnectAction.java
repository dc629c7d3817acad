package com.fendaria.cgm.tx.mediator;

import com.fendaria.cgm.tx.backfill.RequestBuilder;

/**
 * Disconnect action is responsible for notifying the transmitter that the disconnection is occurring.
 */
public final class DisconnectAction extends ConnectAction {

    /** Connection session. */
    private final ConnectSession m_data;

    /** Create a new instance. */
    public DisconnectAction(final ConnectSession data) {
        this.m_data = data;
    }

    /** {@inheritDoc} */
    @Override
    public final boolean isComplete() {
        // False from start() until the first write callback arrives.
        return ConnectStep.DisconnectEnd == m_data.getConnectStep();
    }

    /** {@inheritDoc} */
    @Override
    public final void onCharacteristicWrite(final BleLink ble,
        final GattCharacteristic characteristic,
        final byte[] value, int status) {
        // Any write completion ends the action, whatever its characteristic or status.
        m_data.setConnectStep(ConnectStep.DisconnectEnd);
    }

    /** {@inheritDoc} */
    @Override
    public final void start(final BleLink ble) {
        // The step is set before the write, so isComplete stays false until the write callback.
        m_data.setConnectStep(ConnectStep.DisconnectStart);

        byte[] payload = RequestBuilder.createDisconnectRequest();
        ble.write(GattCharacteristic.CgmControlPoint, payload);
    }

}
