/*
 * Decodes a 5-byte calibration reply. After the shared length and CRC check, it reads a response
 * code, a transmitter status byte, an application status byte and the little-endian CRC, and it
 * keeps the raw array. getApplicationStatusCode returns the raw byte, which callers can compare
 * with the named constants.
 */
package com.fendaria.cgm.tx.backfill;

import java.nio.ByteBuffer;

public final class CalibrationResponse
{
    /**
     * Named status values run from 0 to 17 with no gaps; any other byte has no name here.
     */
    public static final byte CalibrationSuccess = 0;
    public static final byte CalibrationError0 = 1;
    public static final byte CalibrationError1 = 2;
    public static final byte CalibrationLinearityFitFailure = 3;
    public static final byte OutlierCalibrationFailure = 4;
    public static final byte BgOutsideOf40to400Fail = 5;
    public static final byte SecondStartupBgRequired = 6;
    public static final byte BgOutsideOf40to400Pass = 7;
    public static final byte OutlierCalibrationRequest = 8;
    public static final byte BgUnmatched = 9;
    public static final byte BgOutsideOf20to600 = 10;
    public static final byte NotInSession = 11;
    public static final byte BgTimestampInTheFuture = 12;
    public static final byte BgIsDuplicate = 13;
    public static final byte BgTimestampTooEarly = 14;
    public static final byte BgTimestampEarlierThanSessionStartCommandReceived = 15;
    public static final byte BgNotInChronologicalOrder = 16;
    public static final byte CalibrationAlreadyDoneWithOtherDevice = 17;
    private final byte m_applicationStatusCode;
    private final int m_crc;
    private final byte[] m_rawBytes;
    private final byte m_responseCode;
    private final byte m_transmitterStatusCode;

    public CalibrationResponse(byte[] bytes)
    {
        // Bytes 0..2 form the body the CRC covers, and bytes 3..4 hold the CRC itself; a wrong
        // length or CRC throws IllegalArgumentException.
        ByteBuffer bufferIterator = AdvertisingResponse.createAndValidateBuffer(bytes, 5);

        m_responseCode = bufferIterator.get();
        m_transmitterStatusCode = bufferIterator.get();
        m_applicationStatusCode = bufferIterator.get();
        // The CRC is already verified at this point and is stored as an unsigned value 0..65535.
        m_crc = AdvertisingResponse.getUInt16(bufferIterator);

        // verify the serial parse processed the entire message
        AdvertisingResponse.checkNoRemainingBuffer(bufferIterator);
        // Stores the caller's array itself, not a copy.
        m_rawBytes = bytes;
    }

    public final byte getApplicationStatusCode()
    {
        return m_applicationStatusCode;
    }

    public final int getCrc()
    {
        return m_crc;
    }

    public final byte[] getRawBytes()
    {
        return m_rawBytes;
    }

    public final byte getResponseCode()
    {
        return m_responseCode;
    }

    public final byte getTransmitterStatusCode()
    {
        return m_transmitterStatusCode;
    }
}
