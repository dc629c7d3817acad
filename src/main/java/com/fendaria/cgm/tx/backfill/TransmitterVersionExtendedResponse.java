package com.fendaria.cgm.tx.backfill;

import java.nio.ByteBuffer;

public final class TransmitterVersionExtendedResponse
{
    private final int m_featureFlags;

    private final int m_sessionTimeDays;

    /**
     * Expects exactly 10 bytes: response code, transmitter status, session time days (2), feature
     * flags (4), then a little-endian CRC-16. Length and CRC are checked before parsing, and either
     * failure throws IllegalArgumentException.
     */
    public TransmitterVersionExtendedResponse(byte[] rawBytes)
    {
        ByteBuffer bufferIterator = AdvertisingResponse.createAndValidateBuffer(rawBytes, 10);

        bufferIterator.get(); // byte 00: response code
        bufferIterator.get(); // byte 01: transmitter status code
        m_sessionTimeDays = AdvertisingResponse.getUInt16(bufferIterator); // bytes 02..03
        m_featureFlags = (int) AdvertisingResponse.getUInt32(bufferIterator); // bytes 04..07
        AdvertisingResponse.getUInt16(bufferIterator); // bytes 08..09: crc

        // verify the serial parse processed the entire message
        AdvertisingResponse.checkNoRemainingBuffer(bufferIterator);
    }

    public final int getFeatureFlags()
    {
        return m_featureFlags;
    }

    public final int getSessionTimeDays()
    {
        return m_sessionTimeDays;
    }
}
