/*
 * Anchors a given real time to the RealTimeClock reading taken at construction and advances it by
 * the time elapsed since.
 */
package com.fendaria.cgm.time;

import java.util.concurrent.TimeUnit;

public class TimeSyncer
{
  private final long m_reallyRealTime;
  private final long m_millisecondsSinceBoot;

  public TimeSyncer(long reallyRealTime)
  {
    m_reallyRealTime = TimeUnit.SECONDS.toMillis(reallyRealTime);
    m_millisecondsSinceBoot = RealTimeClock.elapsedRealtime();
  }

  /**
   * Built with 1000 s while the clock read 5000 ms, a later reading of 8000 ms returns 1003000 ms.
   */
  public long getReallyRealTimeMilliseconds()
  {
    long millisecondsSinceBoot = RealTimeClock.elapsedRealtime();
    long elapsedTime = millisecondsSinceBoot - m_millisecondsSinceBoot;

    return m_reallyRealTime + elapsedTime;
  }
}
