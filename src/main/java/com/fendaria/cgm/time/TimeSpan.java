/*
 * Length of time in seconds, built from hours, minutes and seconds or from a raw count; equality
 * and hashing use the seconds.
 */
package com.fendaria.cgm.time;

public class TimeSpan
{
  public static TimeSpan MaxValue = new TimeSpan(Long.MAX_VALUE);
  public static TimeSpan Zero = new TimeSpan(0, 0, 0);

  private long m_seconds;

  public TimeSpan(int hours, int minutes, int seconds) {
    // 1 h 2 min 3 s gives 3723 s.
    m_seconds = seconds + (minutes * 60) + (hours * 60 * 60);
  }

  public TimeSpan(long seconds) { m_seconds = seconds; }

  public long getSeconds() {return m_seconds;}

  public static TimeSpan FromMinutes(int minuteParameter) {
    return new TimeSpan(0, minuteParameter, 0);
  }

  /**
   * Rounds to the nearest minute with halves going up: 90 s gives 2, and -90 s gives -1.
   */
  public int getTotalMinutes() {
    double minutes = m_seconds / 60.0;

    long result = Math.round(minutes);

    return (int)result;
  }

  @Override
  public boolean equals(Object o) {
    if(this == o)
    {
      return true;
    }
    if(o == null || getClass() != o.getClass())
    {
      return false;
    }

    TimeSpan timeSpan = (TimeSpan) o;

    return m_seconds == timeSpan.m_seconds;
  }

  @Override
  public int hashCode() {
    return (int) (m_seconds ^ (m_seconds >>> 32));
  }

  @Override
  public String toString()
  {
    return "TimeSpan{" +
      "m_seconds=" + m_seconds +
      '}';
  }
}
