package com.fendaria.cgm.tx.mediator;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import com.fendaria.cgm.tx.backfill.CrcCalculator;

/**
 * Assembles a list of packets into a stream.
 *
 * The stream is built using:
 * 1. Stream ID from the initial packet
 * 2. The packet number for each packet - must be in the
 * correct sequence with no missing values
 * 3. A running CRC over the packets
 */
public final class PacketStreamAssembler {
    /** Initial id value. */
    private final int UNKNOWN = -1;

    /** Stream is stored in this output array. */
    private final ByteArrayOutputStream m_stream;

    /** Stream id created from the first packet. */
    private byte m_streamId = (byte) UNKNOWN;

    /** Last packet number to ensure packets are processed in order. */
    private int m_lastPacketNumber = 0;

    /** Running CRC of the stream packets. */
    private int m_streamCrc = 0;

    /** Create a packet assembler instance with a backing stream of the given size. */
    public PacketStreamAssembler(final int size) {
        // The size is only the initial capacity; the stream grows past it if needed.
        m_stream = new ByteArrayOutputStream(size);
    }

    /** Get the next packet number to use with the packet. */
    private int getNextPacketNumber(final int packetNumberLast) {
        // Numbers run up to 0xff and then wrap to 0: after 5 comes 6, after 0xff comes 0. Since
        // the last number starts at 0, the first packet must be 1.
        return packetNumberLast < 0xff ? packetNumberLast + 1 : 0;
    }

    /** Get the packet number. */
    private int getPacketNumber(final short header) {
        // upper 2 bits hold the stream id
        final int packetMask = 0x3fff;
        // Keeps the low 14 bits, e.g. header 0x4005 gives packet 5. Only values up to 0xff can
        // ever match the expected number.
        return header & packetMask;
    }

    /** Get the stream id. */
    private byte getStreamId(final short header) {
        // The top two bits give an id from 0 to 3, e.g. 0xC001 gives 3. The mask drops the bits
        // sign-extended from a negative short.
        return (byte) ((header >> 14) & 0x03);
    }

    /** Append the packet to the stream. Throws an exception if the packet isn't appended correctly. */
    public final void append(final byte[] packet) throws StreamException {
        // read the packet header
        final ByteBuffer buffer = ByteBuffer.wrap(packet).order(ByteOrder.LITTLE_ENDIAN);
        // Headers are little-endian. A packet shorter than two bytes makes getShort throw
        // IndexOutOfBoundsException.
        final short header = buffer.getShort(0);
        final byte streamId = getStreamId(header);
        final int packetNumber = getPacketNumber(header);

        // The byte -1 widens to the int -1 here. Real ids are 0 to 3, so -1 means unset, and the
        // first packet fixes the stream id.
        if (m_streamId == UNKNOWN) {
            m_streamId = streamId;
        }

        if (m_streamId != streamId) {
            throw new StreamException(this, "Mismatched stream ID: expected: "
                    + m_streamId + " actual=" + streamId);
        }

        final int packetNumberExpected = getNextPacketNumber(m_lastPacketNumber);
        // A gap, repeat or out-of-order packet is rejected before anything is written or added to
        // the CRC.
        if (packetNumber != packetNumberExpected) {
            throw new StreamException(this, "Missing packet number: expected: "
                    + packetNumberExpected + " actual=" + packetNumber);
        }

        // Save packet data without the header
        m_stream.write(packet, 2, packet.length - 2);
        m_lastPacketNumber = packetNumber;

        // Add the crc value to the stream
        m_streamCrc = CrcCalculator.calculate(buffer, packet.length, m_streamCrc);
    }

    /** Get the CRC for the stream. */
    public final int getStreamCrc() {
        return m_streamCrc;
    }

    /** Get the stream id. */
    public final byte getStreamId() {
        return m_streamId;
    }

    /** Convert the stream into a byte array. */
    public final byte[] toByteArray() {
        return m_stream.toByteArray();
    }
}
