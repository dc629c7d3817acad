/*
 * Device time in whole seconds, with arithmetic that returns new instances and Joda LocalDateTime
 * formatting. getCurrentSystemTime reads AppClock, and equality and hashing use the seconds alone.
 */
package com.fendaria.cgm.time;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;

public class SystemTime
{
  private static long UNKNOWN_LONG = 4294967295L;
  public static final SystemTime Unknown = new SystemTime(UNKNOWN_LONG);
  public static SystemTime Min = new SystemTime(0);

  private long m_seconds;

  public SystemTime(long seconds) { m_seconds = seconds; }

  public long getTimeInSeconds() { return m_seconds; }

  public static SystemTime getCurrentSystemTime() { return new SystemTime(AppClock.currentTimeSeconds()); }

  /**
   * Integer division truncates toward zero: 1999 ms adds 1 s, and -1500 ms adds -1 s.
   */
  public SystemTime addMilliseconds(long ms)
  {
    return new SystemTime(m_seconds + (ms / 1000L));
  }

  public SystemTime subtractMilliseconds(long ms)
  {
    return new SystemTime(m_seconds - (ms / 1000L));
  }

  public SystemTime subtractSeconds(long delta) {
    return new SystemTime(m_seconds - delta);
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

    SystemTime that = (SystemTime) o;

    return m_seconds == that.m_seconds;
  }

  @Override
  public int hashCode()
  {
    return (int) (m_seconds ^ (m_seconds >>> 32));
  }

  @Override
  public String toString()
  {
    String s;

    // The sentinel prints as "Unknown"; other values print as a local date-time followed by the
    // raw seconds.
    if(m_seconds == UNKNOWN_LONG)
    {
      s = "Unknown";
    }
    else
    {
      // LocalDateTime reads the millisecond instant in the default time zone.
      LocalDateTime localDateTime = new LocalDateTime(m_seconds * 1000);
      s = localDateTime.toString() + "(" + m_seconds + ")";
    }
    return s;
  }

  public String getTimeString() {
    LocalDateTime localDateTime = new LocalDateTime(m_seconds * 1000);
    return localDateTime.toString(DateTimeFormat.fullTime());
  }

  public SystemTime addSeconds(long delta) {
    // A delta of Long.MAX_VALUE yields Long.MAX_VALUE instead of wrapping around.
    return (delta == Long.MAX_VALUE) ? new SystemTime(Long.MAX_VALUE) : new SystemTime(m_seconds + delta);
  }

  /**
   * Returns this minus input in seconds: 130 minus 100 gives a TimeSpan of 30 s.
   */
  public TimeSpan subtract(SystemTime input) {
    long diff = m_seconds - input.m_seconds;

    TimeSpan ts = new TimeSpan(0, 0, (int)diff);
    return ts;
  }
}
