/*
 * Pairs a system time with the transmitter time at the same moment, and uses their difference in
 * seconds to convert between the two clocks. The static convert methods apply that offset. The
 * create methods build a new pair that keeps the same offset.
 */
package com.fendaria.cgm.time;

public class TransmitterSyncTime {
    private TransmitterTime m_transmitterTime;
    private SystemTime m_systemTime;

    /**
     * With a pair of system 1000 and transmitter 200 the offset is 800, so transmitter 250
     * converts to system 1050.
     */
    public static SystemTime convertSystemTime(TransmitterSyncTime syncTime, TransmitterTime txTime) {
        long offset = calculateOffset(syncTime);
        return new SystemTime(txTime.getTimeInSeconds() + offset);
    }

    public static TransmitterTime convertTransmitterTime(TransmitterSyncTime syncTime, SystemTime systemTime) {
        long offset = calculateOffset(syncTime);
        long time = systemTime.getTimeInSeconds() - offset;

        // Transmitter time cannot go below zero: with offset 800, system 700 gives -100, which is
        // clamped to 0.
        if(0 > time) {
            time = 0;
        }

        return new TransmitterTime(time);
    }

    public static TransmitterSyncTime create(TransmitterSyncTime syncTime, TransmitterTime txTime) {
        SystemTime systemTime = convertSystemTime(syncTime, txTime);
        return new TransmitterSyncTime(systemTime, txTime);
    }

    /**
     * Because of the clamp, a system time before the transmitter's zero produces a pair with a
     * different offset.
     */
    public static TransmitterSyncTime create(TransmitterSyncTime syncTime, SystemTime systemTime) {
        TransmitterTime txTime = convertTransmitterTime(syncTime, systemTime);
        return new TransmitterSyncTime(systemTime, txTime);
    }

    private static long calculateOffset(TransmitterSyncTime syncTime) {
        return syncTime.getSystemTime().getTimeInSeconds() - syncTime.getTransmitterTime().getTimeInSeconds();
    }

    /**
     * Only the system time is checked; an Unknown transmitter time is accepted and reported by
     * isTransmitterTimeValid.
     */
    public TransmitterSyncTime(SystemTime systemTime, TransmitterTime transmitterTime) {
        if(systemTime.equals(SystemTime.Unknown)) {
            throw new IllegalArgumentException("Cannot have an unknown SystemTime.");
        }

        m_transmitterTime = transmitterTime;
        m_systemTime = systemTime;
    }

    public boolean isSystemTimeValid() {return !m_systemTime.equals(SystemTime.Unknown);}
    public boolean isTransmitterTimeValid() {return !m_transmitterTime.equals(TransmitterTime.Unknown);}

    public TransmitterTime getTransmitterTime() {return m_transmitterTime;}
    public SystemTime getSystemTime() {return m_systemTime;}

    @Override
    public String toString() {
        String result = "";

        result += "{";

        result += "sys=" + m_systemTime + ", ";
        result += "tx=" + m_transmitterTime;

        result += "}";

        return result;
    }
}
