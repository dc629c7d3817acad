/*
 * Transmitter time in whole seconds with Unknown and Zero constants; equality and hashing use the
 * seconds value.
 */
package com.fendaria.cgm.time;

public class TransmitterTime {

    private static final long UNKNOWN_LONG = 4294967295L;
    public static final TransmitterTime Unknown = new TransmitterTime(UNKNOWN_LONG);
    public static final TransmitterTime Zero = new TransmitterTime(0);

    private final long m_seconds;

    /**
     * Returns null for the Unknown sentinel instead of building an instance, so callers must check
     * for null.
     */
    public static TransmitterTime create(long seconds) { return (seconds != UNKNOWN_LONG) ? new TransmitterTime(seconds) : null; }

    public TransmitterTime(long seconds) { m_seconds = seconds; }

    public long getTimeInSeconds() { return m_seconds; }

    @Override
    public String toString() {
        return (m_seconds == UNKNOWN_LONG) ? "Unknown" : Long.toString(m_seconds);
    }

    @Override
    public boolean equals(Object o)
    {
        if(this == o)
        {
            return true;
        }
        if(o == null || getClass() != o.getClass())
        {
            return false;
        }

        TransmitterTime that = (TransmitterTime) o;

        // Because equality is by value, any TransmitterTime holding the sentinel equals Unknown.
        if(m_seconds != that.m_seconds)
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        return (int) (m_seconds ^ (m_seconds >>> 32));
    }
}
