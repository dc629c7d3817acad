/*
 * Holds a matched pair of device system time and server time in seconds, and refuses either
 * Unknown marker at construction.
 */
package com.fendaria.cgm.time;

public class ServerSyncTime {
    private ServerTime m_serverTime;
    private SystemTime m_systemTime;

    private long calculateOffset() {
        return getSystemTime().getTimeInSeconds() - getServerTime().getTimeInSeconds();
    }

    /**
     * ServerTime does not override equals, so only the shared ServerTime.Unknown instance is
     * rejected. SystemTime compares by seconds, so any SystemTime holding the unknown value is
     * rejected. Null arguments throw NullPointerException.
     */
    public ServerSyncTime(SystemTime systemTime, ServerTime serverTime) {
        if(systemTime.equals(SystemTime.Unknown)) {
            throw new IllegalArgumentException("Cannot have an unknown SystemTime.");
        }

        if(serverTime.equals(ServerTime.Unknown)) {
            throw new IllegalArgumentException("Cannot have an unknown ServerTime.");
        }

        m_serverTime = serverTime;
        m_systemTime = systemTime;
    }

    public ServerTime getServerTime() {return m_serverTime;}
    public SystemTime getSystemTime() {return m_systemTime;}

    @Override
    public String toString() {
        String result = "";

        result += "{";

        result += "system=" + m_systemTime + ", ";
        result += "server=" + m_serverTime;

        result += "}";

        return result;
    }
}
