package com.fendaria.cgm.tx.mediator;

import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.time.TransmitterSyncTime;
import com.fendaria.cgm.time.TransmitterTime;
import com.fendaria.cgm.tx.backfill.AdvertisingResponse;
import com.fendaria.cgm.tx.backfill.RequestBuilder;

import java.nio.ByteBuffer;

/**
 * Reads the transmitter's clock and session signature and pairs the clock with the phone's time.
 * The answer is 12 bytes: response code, transmitter status, transmitter time (4), session
 * signature (4, the session's start in transmitter time), CRC-16. An unrecoverable status ends
 * the connection.
 */
final class CgmTimeAction extends ControlPointAction {

    CgmTimeAction(final ConnectSession data) {
        super(data, ConnectStep.CgmTimeStart, ConnectStep.CgmTimeEnd);
    }

    @Override
    final void begin(final BleLink ble) {
        send(ble, RequestBuilder.createTxTimeAndSessionSignatureRequest());
    }

    @Override
    public final void deliver(final BleLink ble, final byte[] payload) {
        ByteBuffer buffer = AdvertisingResponse.createAndValidateBuffer(payload, 12);
        buffer.get();
        m_data.m_transmitterStatus = buffer.get();
        m_data.m_syncTime = new TransmitterSyncTime(SystemTime.getCurrentSystemTime(),
                new TransmitterTime(AdvertisingResponse.getUInt32(buffer)));
        m_data.m_sessionSignature = new TransmitterTime(AdvertisingResponse.getUInt32(buffer));
        if (RequestBuilder.isUnrecoverableError(m_data.m_transmitterStatus)) {
            m_data.fail("Transmitter status: " + m_data.m_transmitterStatus);
            return;
        }
        finish();
    }
}
