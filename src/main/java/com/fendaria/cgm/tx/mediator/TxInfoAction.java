/*
 * Gathers the transmitter's details through three control point requests chained by their answers:
 * each answer's response code decides which request is sent next. The firmware answer, together
 * with the two answers stored earlier and the session's sync time, builds the new transmitter
 * info. When the stored info already has its details, no request is sent and the step ends at
 * once.
 */
package com.fendaria.cgm.tx.mediator;

import com.fendaria.cgm.tx.backfill.FirmwareVersionResponse;
import com.fendaria.cgm.tx.backfill.RequestBuilder;
import com.fendaria.cgm.tx.backfill.TransmitterInfoFactory;
import com.fendaria.cgm.tx.backfill.TransmitterVersionExtendedResponse;
import com.fendaria.cgm.tx.backfill.TransmitterVersionResponse;

/**
 * Asks for the transmitter's version, extended version and firmware version, one after the
 * other, unless the stored transmitter info has its details already.
 */
final class TxInfoAction extends ControlPointAction {
    /**
     * Kept between answers until the firmware answer combines them.
     */
    private TransmitterVersionResponse m_version;
    private TransmitterVersionExtendedResponse m_extendedVersion;

    TxInfoAction(final ConnectSession data) {
        super(data, ConnectStep.TxInfoStart, ConnectStep.TxInfoEnd);
    }

    @Override
    final void begin(final BleLink ble) {
        if (m_data.m_transmitterInfo.isDetailsAvailable()) {
            finish();
        } else {
            send(ble, RequestBuilder.createTransmitterVersionRequest());
        }
    }

    @Override
    public final void deliver(final BleLink ble, final byte[] payload) {
        switch (RequestBuilder.getResponseCode(payload)) {
            case RequestBuilder.OPCODE_TRANSMITTER_VERSION_RESPONSE:
                m_version = new TransmitterVersionResponse(payload);
                send(ble, RequestBuilder.createTransmitterVersionExtendedRequest());
                break;
            case RequestBuilder.OPCODE_TRANSMITTER_VERSION_EXTENDED_RESPONSE:
                m_extendedVersion = new TransmitterVersionExtendedResponse(payload);
                send(ble, RequestBuilder.createFirmwareVersionRequest());
                break;
            case RequestBuilder.OPCODE_FIRMWARE_VERSION_RESPONSE:
                // Reads the m_syncTime set by the time step, which comes before this one in
                // ConnectStep order.
                m_data.m_transmitterInfo = TransmitterInfoFactory.create(m_data.getTransmitterId(), m_data.m_syncTime,
                        m_version, m_extendedVersion, new FirmwareVersionResponse(payload));
                finish();
                break;
            // Any other response code fails the session, and the handler then disconnects.
            default:
                m_data.fail("Unexpected answer: " + RequestBuilder.getResponseCode(payload));
                break;
        }
    }
}
