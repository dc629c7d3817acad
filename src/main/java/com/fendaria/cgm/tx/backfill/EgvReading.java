/*
 * Immutable holder for one decoded reading, as built by EgvReadingIterator from a sequence
 * counter, a 32-bit transmitter time, a 16-bit value, a state byte and a rate already converted to
 * a double.
 */
package com.fendaria.cgm.tx.backfill;

public final class EgvReading
{
    private final byte m_algorithmState;

    private final int m_egv;

    private final double m_rate;

    /**
     * Set from the iterator's running counter rather than read from each record.
     */
    private final long m_sequenceNumber;

    private final long m_transmitterTime;

    public EgvReading(long sequenceNumber, long transmitterTime, int egv, byte algorithmState, double rate)
    {
        m_sequenceNumber = sequenceNumber;
        m_transmitterTime = transmitterTime;
        m_egv = egv;
        m_algorithmState = algorithmState;
        m_rate = rate;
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
