package com.fendaria.cgm.tx.backfill;

import java.nio.ByteBuffer;

public final class EgvResponse
{
    private final byte m_algorithmState;

    private final int m_egv;

    private final double m_rate;

    private final long m_sequenceNumber;

    private final long m_transmitterTime;

    /**
     * Expects exactly 16 bytes: response code, transmitter status, then one reading laid out as in
     * the backfill stream (sequence number, time, egv, algorithm state, rate), then a little-endian
     * CRC-16. Length and CRC are checked before parsing, and either failure throws
     * IllegalArgumentException.
     */
    public EgvResponse(byte[] rawBytes)
    {
        ByteBuffer bufferIterator = AdvertisingResponse.createAndValidateBuffer(rawBytes, 16);

        bufferIterator.get(); // byte 00: response code
        bufferIterator.get(); // byte 01: transmitter status code
        m_sequenceNumber = AdvertisingResponse.getUInt32(bufferIterator); // bytes 02..05
        m_transmitterTime = AdvertisingResponse.getUInt32(bufferIterator); // bytes 06..09
        m_egv = AdvertisingResponse.getUInt16(bufferIterator); // bytes 10..11
        m_algorithmState = bufferIterator.get(); // byte 12
        m_rate = RateConverter.getRateAsDouble(bufferIterator.get()); // byte 13
        AdvertisingResponse.getUInt16(bufferIterator); // bytes 14..15: crc

        // verify the serial parse processed the entire message
        AdvertisingResponse.checkNoRemainingBuffer(bufferIterator);
    }

    public final byte getAlgorithmState()
    {
        return m_algorithmState;
    }

    public final int getEgv()
    {
        return m_egv;
    }

    public final double getRate()
    {
        return m_rate;
    }

    public final long getSequenceNumber()
    {
        return m_sequenceNumber;
    }

    public final long getTransmitterTime()
    {
        return m_transmitterTime;
    }
}
