package com.fendaria.cgm.tx.mediator;

import com.fendaria.cgm.logging.AppLog;
import com.fendaria.cgm.tx.backfill.AdvertisingResponse;
import com.fendaria.cgm.tx.backfill.RequestBuilder;

import java.nio.ByteBuffer;

/**
 * Asks for the battery status. The answer is 6 bytes: response code, transmitter status (battery
 * low is its own status), battery voltage in mV (2), CRC-16.
 */
final class TxBatteryAction extends ControlPointAction {

    TxBatteryAction(final ConnectSession data) {
        super(data, ConnectStep.TxBatteryStart, ConnectStep.TxBatteryEnd);
    }

    @Override
    final void begin(final BleLink ble) {
        send(ble, RequestBuilder.createTxBatteryStatusRequest());
    }

    @Override
    public final void deliver(final BleLink ble, final byte[] payload) {
        ByteBuffer buffer = AdvertisingResponse.createAndValidateBuffer(payload, 6);
        buffer.get();
        m_data.m_isLowBattery = RequestBuilder.isTransmitterLowBattery(buffer.get());
        AppLog.i("TransmitterBLE", "Battery: " + AdvertisingResponse.getUInt16(buffer) + " mV, low: " + m_data.m_isLowBattery);
        finish();
    }
}
