package com.fendaria.cgm.tx.backfill;

import java.nio.ByteBuffer;

public final class StopSessionResponse
{
    /**
     * Values that getApplicationStatusCode can be compared against.
     */
    public static final byte SessionStopped = 0;
    public static final byte NoSessionRunning = 1;
    public static final byte SessionNotMatching = 2;
    public static final byte StaleStopCommand = 3;
    private final byte m_applicationStatusCode;
    private final byte[] m_rawBytes;
    private final long m_sensorStopTime;

    /**
     * Expects exactly 9 bytes: response code, transmitter status, application status, sensor stop
     * time (transmitter time, 4), then a little-endian CRC-16. Length and CRC are checked before
     * parsing, and either failure throws IllegalArgumentException.
     */
    public StopSessionResponse(byte[] bytes)
    {
        ByteBuffer bufferIterator = AdvertisingResponse.createAndValidateBuffer(bytes, 9);

        bufferIterator.get(); // byte 00: response code
        bufferIterator.get(); // byte 01: transmitter status code
        m_applicationStatusCode = bufferIterator.get(); // byte 02
        m_sensorStopTime = AdvertisingResponse.getUInt32(bufferIterator); // bytes 03..06
        AdvertisingResponse.getUInt16(bufferIterator); // bytes 07..08: crc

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

    public final long getSensorStopTime()
    {
        return m_sensorStopTime;
    }
}
