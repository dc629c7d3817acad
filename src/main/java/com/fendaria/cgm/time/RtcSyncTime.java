/*
 * Pairs a SystemTime in whole seconds with a millisecond reading from RealTimeClock and shifts
 * both together. now captures the pair. The offset methods slide the pair to a given rtc or system
 * time. deltaMilliseconds compares two pairs by their rtc values only.
 */
package com.fendaria.cgm.time;

/**
 * Time information relating system time to an elapsed current time in milliseconds.
 */
public class RtcSyncTime
{
  private final SystemTime m_system;
  private final long m_rtcMillis;

  public RtcSyncTime(SystemTime system, long rtcMillis)
  {
    m_system = system;
    m_rtcMillis = rtcMillis;
  }

  public SystemTime getSystem()
  {
    return m_system;
  }

  public long getRealtime()
  {
    return m_rtcMillis;
  }

  /**
   * The system part moves only by whole seconds because SystemTime truncates: adding 1500 ms moves
   * rtc by 1500 and system by 1 s.
   */
  public RtcSyncTime addMilliseconds(long ms)
  {
    return new RtcSyncTime(m_system.addMilliseconds(ms), m_rtcMillis + ms);
  }

  public RtcSyncTime subtractMilliseconds(long ms)
  {
    return new RtcSyncTime(m_system.subtractMilliseconds(ms), m_rtcMillis - ms);
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }
    if (o == null || getClass() != o.getClass())
    {
      return false;
    }

    RtcSyncTime that = (RtcSyncTime) o;

    if (m_rtcMillis != that.m_rtcMillis)
    {
      return false;
    }
    return m_system.equals(that.m_system);
  }

  @Override
  public int hashCode()
  {
    int result = m_system.hashCode();
    result = 31 * result + (int) (m_rtcMillis ^ (m_rtcMillis >>> 32));
    return result;
  }

  @Override
  public String toString()
  {
    return "{"
      + "system=" + m_system
      + ", rtc=" + m_rtcMillis
      + "}";
  }

  /**
   * Slides the pair so that its rtc equals the argument: rtc 10000 with system 500, offset to
   * 7500, gives delta 2500, system 498 and rtc 7500.
   */
  public static RtcSyncTime offset(RtcSyncTime time, long rtc)
  {
    long delta = time.getRealtime() - rtc;
    return time.subtractMilliseconds(delta);
  }

  /**
   * Makes the system part equal the argument and moves rtc by the same whole seconds: system 500
   * offset to 497 subtracts 3000 ms from rtc.
   */
  public static RtcSyncTime offset(RtcSyncTime time, SystemTime systemTime)
  {
    long delta = time.getSystem().getTimeInSeconds() - systemTime.getTimeInSeconds();
    return time.subtractMilliseconds(1000L * delta);
  }

  public static RtcSyncTime now()
  {
    return new RtcSyncTime(SystemTime.getCurrentSystemTime(), RealTimeClock.elapsedRealtime());
  }

  /**
   * Estimates the pair at another rtc reading, starting from the current one.
   */
  public static RtcSyncTime at(long rtc)
  {
    return offset(now(), rtc);
  }

  public static long deltaMilliseconds(RtcSyncTime lhs, RtcSyncTime rhs)
  {
    return lhs.getRealtime() - rhs.getRealtime();
  }
}
