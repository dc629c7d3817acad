/*
 * Receives a call on each tick of an IntervalSource it is registered with.
 */
package com.fendaria.cgm.time;

public interface IntervalListener
{
  void evInterval();
}
