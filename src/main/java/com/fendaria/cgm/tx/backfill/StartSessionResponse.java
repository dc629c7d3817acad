package com.fendaria.cgm.tx.backfill;

import java.nio.ByteBuffer;

public final class StartSessionResponse
{
    /**
     * Values that getApplicationStatusCode can be compared against.
     */
    public static final byte SessionStarted = 0;
    public static final byte SessionAlreadyRunning = 1;
    public static final byte StaleStartCommand = 2;
    private final byte m_applicationStatusCode;
    private final byte[] m_rawBytes;

    /**
     * Expects exactly 5 bytes: response code, transmitter status, application status, then a
     * little-endian CRC-16. Length and CRC are checked before parsing, and either failure throws
     * IllegalArgumentException.
     */
    public StartSessionResponse(byte[] bytes)
    {
        ByteBuffer bufferIterator = AdvertisingResponse.createAndValidateBuffer(bytes, 5);

        bufferIterator.get(); // byte 00: response code
        bufferIterator.get(); // byte 01: transmitter status code
        m_applicationStatusCode = bufferIterator.get(); // byte 02
        AdvertisingResponse.getUInt16(bufferIterator); // bytes 03..04: crc

        // verify the serial parse processed the entire message
        AdvertisingResponse.checkNoRemainingBuffer(bufferIterator);
        m_rawBytes = bytes;
    }

    public final byte getApplicationStatusCode()
    {
        return m_applicationStatusCode;
    }

    public final byte[] getRawBytes()
    {
        return m_rawBytes;
    }
}
