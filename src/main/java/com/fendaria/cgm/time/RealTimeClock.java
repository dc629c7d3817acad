/*
 * Static, swappable source of elapsed milliseconds, read by TimeSyncer and by RtcSyncTime.now.
 */
package com.fendaria.cgm.time;

public class RealTimeClock
{
  /**
   * The default provider returns wall-clock time, not time since boot.
   */
  private static Provider s_provider = new Provider()
  {
    @Override
    public long elapsedRealtime()
    {
      return System.currentTimeMillis();
    }
  };

  private RealTimeClock()
  {
    // only static access
  }

  /**
   * Replaces the provider for every caller at once.
   */
  public static void setProvider(Provider provider)
  {
    s_provider = provider;
  }

  public static long elapsedRealtime()
  {
    return s_provider.elapsedRealtime();
  }

  public interface Provider
  {
    /**
     * @return  elapsed real time in milliseconds
     */
    public long elapsedRealtime();
  }
}
