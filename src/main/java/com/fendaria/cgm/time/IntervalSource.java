/*
 * Periodic tick source that IntervalListeners subscribe to and unsubscribe from.
 */
package com.fendaria.cgm.time;

public interface IntervalSource
{
  void registerIntervalListener(IntervalListener intervalListener);
  void unregisterIntervalListener(IntervalListener intervalListener);
}
