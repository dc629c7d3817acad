/*
 * Global application clock held in static state. An optional TimeSyncer supplies the base time, a
 * millisecond offset set in seconds shifts it, and a fixed time, when set, overrides both. Every
 * read goes through currentTimeMilliseconds, except getUserDisplayTimeSeconds, which takes its own
 * path.
 */
package com.fendaria.cgm.time;

import java.util.concurrent.TimeUnit;

public final class AppClock
{
  private static TimeSyncer m_timeSyncer;
  private static long m_offsetMilliseconds = 0;
  private static Long m_fixedTimeMilliseconds = null;

  /**
   * Takes a time in seconds and anchors it to the current RealTimeClock reading; until this runs,
   * real time falls back to System.currentTimeMillis.
   */
  public static void initializeTimeBase(long reallyRealTime)                        { m_timeSyncer = new TimeSyncer(reallyRealTime); }
  public static boolean needToInitializeTimeBase()                                  { return m_timeSyncer == null; }
  /**
   * Clears offset and fixed time but keeps any TimeSyncer.
   */
  public static void reset()                                                        { m_offsetMilliseconds = 0; m_fixedTimeMilliseconds = null; }
  public static void setFixedTimeSeconds(long fixedTimeSeconds)                     { m_fixedTimeMilliseconds = TimeUnit.SECONDS.toMillis(fixedTimeSeconds);  }
  public static void removeFixedTime()                                              { m_fixedTimeMilliseconds = null; }
  public static void setTimeOffsetSeconds(long timeOffsetSeconds)                   { m_offsetMilliseconds = TimeUnit.SECONDS.toMillis(timeOffsetSeconds); }
  /**
   * Also moves a fixed time, so a fixed clock still advances: fixed 100 s plus 30 gives 130 s, and
   * the offset grows by 30000 ms.
   */
  public static void addTimeOffsetSeconds(long timeOffsetSeconds)                   { m_offsetMilliseconds += TimeUnit.SECONDS.toMillis(timeOffsetSeconds); if (m_fixedTimeMilliseconds != null) m_fixedTimeMilliseconds += TimeUnit.SECONDS.toMillis(timeOffsetSeconds); }
  public static long getTimeOffsetSeconds()                                         { return TimeUnit.MILLISECONDS.toSeconds(m_offsetMilliseconds); }
  public static long currentTimeSeconds()                                           { return TimeUnit.MILLISECONDS.toSeconds(currentTimeMilliseconds());  }
  public static long currentTimeMilliseconds()                                      { return (m_fixedTimeMilliseconds != null) ? m_fixedTimeMilliseconds : (realTimeMilliseconds() + m_offsetMilliseconds); }
  public static long realTimeMilliseconds()                                         { return (m_timeSyncer == null) ? System.currentTimeMillis() : m_timeSyncer.getReallyRealTimeMilliseconds(); }
  /**
   * Unlike currentTimeMilliseconds, this ignores the TimeSyncer and adds the offset to
   * System.currentTimeMillis directly.
   */
  public static long getUserDisplayTimeSeconds()                                    { return (m_fixedTimeMilliseconds != null) ? TimeUnit.MILLISECONDS.toSeconds(m_fixedTimeMilliseconds) : TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() + m_offsetMilliseconds); }


}
