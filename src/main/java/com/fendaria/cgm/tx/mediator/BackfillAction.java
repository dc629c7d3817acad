package com.fendaria.cgm.tx.mediator;

import com.fendaria.cgm.model.Glucose;
import com.fendaria.cgm.time.TransmitterTime;
import com.fendaria.cgm.tx.backfill.AdvertisingResponse;
import com.fendaria.cgm.tx.backfill.GlucoseFactory;
import com.fendaria.cgm.tx.backfill.RequestBuilder;

import java.nio.ByteBuffer;

/**
 * Fetches the readings the app missed. The window runs from after the newest stored reading of
 * this transmitter (at most the backfill criteria's maximum back, never before their minimum
 * start) to just before the latest reading; it is asked for only when it can hold a reading. The
 * transmitter sends the readings as data stream packets on the backfill characteristic, then
 * answers on the control point with 6 bytes: response code, transmitter status, the stream's
 * CRC-16, CRC-16. A broken stream is only a warning.
 */
final class BackfillAction extends ControlPointAction {
    private static final long READING_INTERVAL_SECONDS = 300;

    private final PacketStreamAssembler m_stream = new PacketStreamAssembler(512);
    private boolean m_isStreamBroken = false;

    BackfillAction(final ConnectSession data) {
        super(data, ConnectStep.BackfillStart, ConnectStep.BackfillEnd);
    }

    @Override
    final void begin(final BleLink ble) {
        if (m_data.m_egv == null) {
            finish();
            return;
        }
        BackfillCriteria criteria = m_data.m_backfillCriteria;
        long stop = m_data.m_egv.getTransmitterTime();
        long start = Math.max(criteria.getMinStartTime().getTimeInSeconds(), stop - criteria.getMaxBackfillSeconds());
        for (Glucose glucose : criteria.getRecords()) {
            if (glucose.getTransmitterID().equals(m_data.getTransmitterId())) {
                start = Math.max(start, glucose.getTransmitterTimeStamp().getTimeInSeconds() + 1);
            }
        }
        if (start >= stop - READING_INTERVAL_SECONDS) {
            finish();
            return;
        }
        m_data.m_backfillStart = new TransmitterTime(start);
        send(ble, RequestBuilder.createBackfillStreamRequest(start, stop - 1));
    }

    @Override
    public final void onCharacteristicChanged(final BleLink ble, final GattCharacteristic characteristic, final byte[] value) {
        if (characteristic != GattCharacteristic.Backfill) {
            super.onCharacteristicChanged(ble, characteristic, value);
            return;
        }
        try {
            m_stream.append(value);
        } catch (StreamException error) {
            m_isStreamBroken = true;
            m_data.addWarning(error.getMessage());
        }
    }

    @Override
    public final void deliver(final BleLink ble, final byte[] payload) {
        ByteBuffer buffer = AdvertisingResponse.createAndValidateBuffer(payload, 6);
        buffer.get();
        buffer.get();
        if (!m_isStreamBroken && AdvertisingResponse.getUInt16(buffer) == m_stream.getStreamCrc()) {
            m_data.m_backfill = GlucoseFactory.createWithBackfillStream(m_data.getTransmitterId(), m_data.m_syncTime, m_stream);
        } else {
            m_data.addWarning("Backfill stream lost");
        }
        finish();
    }
}
