/*
 * Walks a byte stream of readings lazily. The constructor reads a 4-byte starting sequence number
 * and decodes the first record ahead of time, and each next() returns the held record and decodes
 * the one after it. Each record takes 8 bytes and gets the running sequence number, which rises by
 * one per record.
 */
package com.fendaria.cgm.tx.backfill;

import java.nio.ByteBuffer;
import java.util.Iterator;

public final class EgvReadingIterator
    implements Iterator<EgvReading>
{
    private final ByteBuffer m_buffer;

    private long m_sequenceNumber;

    private EgvReading m_next;

    /**
     * The buffer's own byte order does not matter, because the helpers decode little-endian
     * themselves; reading moves the caller's buffer position.
     */
    public EgvReadingIterator(ByteBuffer buffer)
    {
        m_buffer = buffer;
        // An empty buffer leaves m_next null, so hasNext is false from the start.
        if (m_buffer.hasRemaining())
        {
            // the stream starts with the sequence number of the first reading
            m_sequenceNumber = AdvertisingResponse.getUInt32(m_buffer);
            m_next = createNext();
        }
    }

    private EgvReading createNext()
    {
        EgvReading egvReading;

        // Stops cleanly only on an exact record boundary; a trailing fragment of 1 to 7 bytes
        // throws BufferUnderflowException.
        if (!m_buffer.hasRemaining())
            egvReading = null;
        else
        {
            long transmitterTime = AdvertisingResponse.getUInt32(m_buffer);
            int egv = AdvertisingResponse.getUInt16(m_buffer);
            byte algorithmState = m_buffer.get();
            byte rate = m_buffer.get();

            egvReading = new EgvReading(m_sequenceNumber, transmitterTime, egv, algorithmState, RateConverter.getRateAsDouble(rate));
            m_sequenceNumber = 1L + m_sequenceNumber;
        }

        return egvReading;
    }

    @Override
    public final boolean hasNext()
    {
        return m_next != null;
    }

    @Override
    public final EgvReading next()
    {
        // After the last record this returns null instead of throwing NoSuchElementException.
        EgvReading reading = m_next;
        m_next = createNext();

        return reading;
    }

    @Override
    public final void remove()
    {
        throw new UnsupportedOperationException("Remove operation not supported on this iterator.");
    }
}
