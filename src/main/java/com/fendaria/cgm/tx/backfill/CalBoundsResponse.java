/*
 * Decodes a 19-byte reply whose last two bytes hold a CRC over the first 17. The shared helper
 * checks length and CRC, then the fields are read in wire order as single bytes or as
 * little-endian unsigned 16- and 32-bit values. The object keeps both the decoded fields and the
 * raw array, and equals and hashCode cover all of them.
 */
package com.fendaria.cgm.tx.backfill;

import java.nio.ByteBuffer;
import java.util.Arrays;

public final class CalBoundsResponse
{
    private final short m_bgWeight;

    private final int m_calBoundError0;

    private final int m_calBoundError1;

    private final int m_calBoundMax;

    private final int m_calBoundMin;

    // bytes 17..18 are a crc-16
    private final int m_crc;

    private final int m_lastBloodGlucose;

    private final long m_lastCalibrationTime;

    private final byte[] m_rawBytes;

    private final byte m_responseCode;

    private final byte m_transmitterStatusCode;

    public CalBoundsResponse(byte[] rawBytes)
    {
        // Throws IllegalArgumentException if the array is not exactly 19 bytes or the CRC does not
        // match, and a null array fails at the length check; the returned buffer starts at
        // position 0, so the reads below begin at byte 0.
        ByteBuffer bufferIterator = AdvertisingResponse.createAndValidateBuffer(rawBytes, 19);

        // bytes 0-18 of fields can be parsed serially
        m_responseCode = bufferIterator.get(); // byte 00
        m_transmitterStatusCode = bufferIterator.get(); // byte 01
        // getUInt8 zero-extends, so a byte of 0xFF gives 255 rather than -1.
        m_bgWeight = AdvertisingResponse.getUInt8(bufferIterator); // byte 02
        // Error1 comes before Error0 on the wire; getUInt16 gives 0..65535, e.g. bytes 0x34 0x12
        // decode to 0x1234 = 4660.
        m_calBoundError1 = AdvertisingResponse.getUInt16(bufferIterator); // bytes 03..04
        m_calBoundError0 = AdvertisingResponse.getUInt16(bufferIterator); // bytes 05..06
        m_calBoundMin = AdvertisingResponse.getUInt16(bufferIterator); // bytes 07..08
        m_calBoundMax = AdvertisingResponse.getUInt16(bufferIterator); // bytes 09..10
        m_lastBloodGlucose = AdvertisingResponse.getUInt16(bufferIterator); // bytes 11..12
        // Read into a long so values of 2^31 and above stay positive.
        m_lastCalibrationTime = AdvertisingResponse.getUInt32(bufferIterator); // bytes 13..16
        m_crc = AdvertisingResponse.getUInt16(bufferIterator); // bytes 17..18

        // The caller's array itself is stored, so later changes to it also change getRawBytes,
        // equals and hashCode.
        m_rawBytes = rawBytes;

        // verify the serial parse processed the entire message
        AdvertisingResponse.checkNoRemainingBuffer(bufferIterator);
    }

    @Override
    public final boolean equals(Object o)
    {
        boolean b;

        // The same reference is equal at once, without comparing fields.
        if (this != o)
        {
            // Requires the exact same runtime class, so null or any other type gives false.
            if (o != null && getClass() == o.getClass())
            {
                CalBoundsResponse that = (CalBoundsResponse)o;
                // Arrays.equals compares content, so two objects built from separate arrays
                // holding the same 19 bytes are equal.
                if (m_responseCode != that.m_responseCode || m_transmitterStatusCode != that.m_transmitterStatusCode || m_bgWeight != that.m_bgWeight || m_calBoundError1 != that.m_calBoundError1 || m_calBoundError0 != that.m_calBoundError0 || m_calBoundMin != that.m_calBoundMin || m_calBoundMax != that.m_calBoundMax || m_lastBloodGlucose != that.m_lastBloodGlucose || m_lastCalibrationTime != that.m_lastCalibrationTime || m_crc != that.m_crc || !Arrays.equals(m_rawBytes, that.m_rawBytes))
                {
                    b = false;
                }
                else
                {
                    b = true;
                }
            }
            else
            {
                b = false;
            }
        }
        else
        {
            b = true;
        }

        return b;
    }

    public final short getBgWeight()
    {
        return m_bgWeight;
    }

    public final int getCalBoundError0()
    {
        return m_calBoundError0;
    }

    public final int getCalBoundError1()
    {
        return m_calBoundError1;
    }

    public final int getCalBoundMax()
    {
        return m_calBoundMax;
    }

    public final int getCalBoundMin()
    {
        return m_calBoundMin;
    }

    public final int getCrc()
    {
        return m_crc;
    }

    public final int getLastBloodGlucose()
    {
        return m_lastBloodGlucose;
    }

    public final long getLastCalibrationTime()
    {
        return m_lastCalibrationTime;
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

    @Override
    public final int hashCode()
    {
        // Combines the same fields as equals, in the same order, with multiplier 31; the long time
        // is folded by XOR of its high and low 32 bits, so equal objects get equal hashes.
        return 31 * (31 * (31 * (31 * (31 * (31 * (31 * (31 * (31 * (31 * m_responseCode + m_transmitterStatusCode) + m_bgWeight) + m_calBoundError1) + m_calBoundError0) + m_calBoundMin) + m_calBoundMax) + m_lastBloodGlucose) + (int)(m_lastCalibrationTime ^ m_lastCalibrationTime >>> 32)) + m_crc) + Arrays.hashCode(m_rawBytes);
    }
}
