package com.fendaria.cgm.tx.backfill;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AdvertisingResponse
{
    public static final byte EXPECTED_ADVERTISING_RESPONSE = 7;
    public static final byte EXPECTED_RESPONSE_CODE = RequestBuilder.OPCODE_ADVERTISING_CONFIGURATION_RESPONSE;

    private byte m_advertisingResponse;

    private byte m_commandStatus;

    private byte[] m_rawBytes;

    private byte m_responseCode;

    // Unused
    private AdvertisingResponse() {}

    /**
     * Takes exactly 3 bytes: response code, advertising response and command status. Unlike the
     * CRC-carrying responses, no CRC is checked here. Any other length throws
     * IllegalArgumentException before anything is read.
     */
    public AdvertisingResponse(byte[] advertisingResponseBytes)
    {
        if (advertisingResponseBytes.length != 3)
            throw new IllegalArgumentException("Mismatched size: expected =" +3 + " actual = " + advertisingResponseBytes.length);

        // bytes 0-end of fields can be parsed serially
        ByteBuffer bufferIterator = ByteBuffer.wrap(advertisingResponseBytes);

        this.m_responseCode = bufferIterator.get();
        this.m_advertisingResponse = bufferIterator.get();
        this.m_commandStatus = bufferIterator.get();

        // verify the serial parse processed the entire message
        checkNoRemainingBuffer(bufferIterator);

        // Keeps the caller's array itself, so later writes to that array are visible through this
        // object.
        this.m_rawBytes = advertisingResponseBytes;
    }

    /**
     * Converts 1/1024-second units to milliseconds, rounding down. For example, 1024 gives 1000
     * and 100 gives 97 (100000 / 1024 = 97.65). The long arithmetic keeps 1000 * delta from
     * overflowing int when delta is large.
     */
    private static int advertiseDeltaUnitsToMilliseconds(int delta)
    {
        // Milliseconds = 1000 * delta / 1024
        // note: technically 1000 / 1024, but that truncates to zero
        return (int) (1000L * delta / 1024);
    }

    public static void checkNoRemainingBuffer(ByteBuffer buffer)
    {
        if (buffer.remaining() != 0)
            throw new IllegalArgumentException("Incomplete parsing: remaining = " + buffer.remaining());
    }

    /**
     * Order matters here. The length is checked first, then the CRC over every byte except the
     * last two, which hold a little-endian CRC-16. A mismatch in either throws
     * IllegalArgumentException. A fresh buffer at position 0 is returned because the first one has
     * been moved past the CRC field.
     */
    public static ByteBuffer createAndValidateBuffer(byte[] rawBytes, int expectedSize)
    {
        if (rawBytes.length != expectedSize)
            throw new IllegalArgumentException("Mismatched size: expected =" +expectedSize + " actual = " + rawBytes.length);

        ByteBuffer bufferIterator = wrapBuffer(rawBytes);

        // the crc is at the end of the message, so process it before the main parse
        int calculatedCrc = CrcCalculator.calculate(bufferIterator, bufferIterator.limit() - 2);

        // set the iterator to point to the crc message field
        ((Buffer) bufferIterator).position(bufferIterator.limit() - 2);
        int messageCrc = getUInt16(bufferIterator);
        if (calculatedCrc != messageCrc)
            throw new IllegalArgumentException("Mismatched crc: calculated = 0x" + Integer.toHexString(calculatedCrc) + " message = 0x" + Integer.toHexString(messageCrc));

        // crc is good, the message format is correct.  create a new buffer for the main parse
        return wrapBuffer(rawBytes);
    }

    /**
     * Copies 2 bytes into the low end of a zeroed 4-byte array and reads it little-endian, so
     * there is no sign extension. Bytes FF FF give 65535, not -1. Fewer than 2 remaining bytes
     * throws BufferUnderflowException.
     */
    public static int getUInt16(ByteBuffer bufferIterator)
    {
        int originalIndex = bufferIterator.position();
        byte[] targetBytes = new byte[4];

        // copy serial bytes
        bufferIterator.get(targetBytes, 0, 2);

        // Update the input buffer index here now that the bytes have been copied
        ((Buffer) bufferIterator).position(originalIndex + 2);

        return ByteBuffer.wrap(targetBytes).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    /**
     * Same approach as getUInt16, but widened to a long. Bytes FF FF FF FF give 4294967295.
     */
    public static long getUInt32(ByteBuffer bufferIterator)
    {
        int originalIndex = bufferIterator.position();
        byte[] targetBytes = new byte[8];

        // copy serial bytes
        bufferIterator.get(targetBytes, 0, 4);

        // Update the input buffer index here now that the bytes have been copied
        ((Buffer) bufferIterator).position(originalIndex + 4);

        return ByteBuffer.wrap(targetBytes).order(ByteOrder.LITTLE_ENDIAN).getLong();
    }

    /**
     * Widened to a short so that byte FF gives 255 rather than -1.
     */
    public static short getUInt8(ByteBuffer bufferIterator)
    {
        int originalIndex = bufferIterator.position();
        byte[] targetBytes = new byte[2];

        // copy serial bytes
        bufferIterator.get(targetBytes, 0, 1);

        // Update the input buffer index here now that the bytes have been copied
        ((Buffer) bufferIterator).position(originalIndex + 1);

        return ByteBuffer.wrap(targetBytes).order(ByteOrder.LITTLE_ENDIAN).getShort();
    }

    /**
     * Reads 12 bytes in this order: GATT interval (2), advertising interval (2), count (4), offset
     * (2), event duration (2). Only the two intervals are converted to milliseconds. Counts above
     * Integer.MAX_VALUE turn negative through the int cast. Fewer than 12 bytes throws
     * BufferUnderflowException, and extra bytes are ignored.
     */
    public static AdvertisingSync parse(byte[] advertisingSyncBytes)
    {
        if (advertisingSyncBytes == null)
            throw new IllegalArgumentException("Null advertising sync payload");

        ByteBuffer bufferIterator = ByteBuffer.wrap(advertisingSyncBytes).order(ByteOrder.LITTLE_ENDIAN);
        int gattInterval = getUInt16(bufferIterator);
        int adInterval = getUInt16(bufferIterator);
        int abAdCount = (int) getUInt32(bufferIterator);
        int offsetFromAdToGatt = getUInt16(bufferIterator);
        int adEventDuration = getUInt16(bufferIterator);

        return new AdvertisingSync(advertiseDeltaUnitsToMilliseconds(gattInterval), advertiseDeltaUnitsToMilliseconds(adInterval), abAdCount, offsetFromAdToGatt, adEventDuration);
    }

    private static ByteBuffer wrapBuffer(byte[] rawBytes)
    {
        // it is common to create a ByteBuffer
        // as LITTLE_ENDIAN.  do it in one line to
        // help make it stand out
        return ByteBuffer.wrap(rawBytes).order(ByteOrder.LITTLE_ENDIAN);
    }

    public final byte getAdvertisingResponse()
    {
        return m_advertisingResponse;
    }

    public final byte getResponseCode()
    {
        return m_responseCode;
    }

    /**
     * Only a status of exactly 1 counts as success.
     */
    public final boolean isCommandStatusSuccess()
    {
        return 1 == m_commandStatus;
    }
}
