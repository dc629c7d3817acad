/*
 * Server time in whole seconds; a sentinel value marks Unknown and prints as "Unknown".
 */
package com.fendaria.cgm.time;

public class ServerTime {
    private static final long UNKNOWN_LONG = 4294967295L;
    public static final ServerTime Unknown = new ServerTime(UNKNOWN_LONG);

    private final long m_seconds;

    public ServerTime(long seconds) {
        m_seconds = seconds;
    }

    public long getTimeInSeconds() {return m_seconds;}

    @Override
    public String toString() {
        return (m_seconds == UNKNOWN_LONG) ? "Unknown" : Long.toString(m_seconds);
    }
}
