package com.fendaria.cgm.tx.mediator;

import com.fendaria.cgm.tx.backfill.CalBoundsResponse;
import com.fendaria.cgm.tx.backfill.EgvResponse;
import com.fendaria.cgm.tx.backfill.RequestBuilder;

/**
 * Asks for the latest reading, then for the calibration bounds. Sequence number 0 means the
 * transmitter has no reading yet; bounds with error0 bound 0 are not set yet.
 */
final class CgmQueryAction extends ControlPointAction {

    CgmQueryAction(final ConnectSession data) {
        super(data, ConnectStep.CgmQueryStart, ConnectStep.CgmQueryEnd);
    }

    @Override
    final void begin(final BleLink ble) {
        send(ble, RequestBuilder.createEgvRequest());
    }

    @Override
    public final void deliver(final BleLink ble, final byte[] payload) {
        if (RequestBuilder.getResponseCode(payload) == RequestBuilder.OPCODE_EGV_RESPONSE) {
            EgvResponse egv = new EgvResponse(payload);
            m_data.m_egv = egv.getSequenceNumber() == 0 ? null : egv;
            send(ble, RequestBuilder.createCalBoundsRequest());
        } else {
            CalBoundsResponse calBounds = new CalBoundsResponse(payload);
            m_data.m_calBounds = calBounds.getCalBoundError0() == 0 ? null : calBounds;
            finish();
        }
    }
}
