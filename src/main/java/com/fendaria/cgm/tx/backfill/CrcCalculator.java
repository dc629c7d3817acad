package com.fendaria.cgm.tx.backfill;

import java.nio.ByteBuffer;

/**
 * CRC-16/XMODEM: polynomial 0x1021, no reflection, no final XOR. It covers the bytes at absolute
 * indices 0..length-1 and ignores and keeps the buffer's position. The seed carries a running CRC
 * from one call to the next; without one the CRC starts from 0.
 */
public final class CrcCalculator
{
    // Unused
    private CrcCalculator() {}

    public static int calculate(ByteBuffer buffer, int length)
    {
        return calculate(buffer, length, 0);
    }

    public static int calculate(ByteBuffer buffer, int length, int seed)
    {
        int crc = seed & 0xFFFF;

        for (int i = 0; i < length; ++i)
        {
            crc ^= (buffer.get(i) & 0xFF) << 8;
            for (int bit = 0; bit < 8; ++bit)
            {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
            crc &= 0xFFFF;
        }

        return crc;
    }
}
