package com.fendaria.cgm.systemhealth;

import com.fendaria.cgm.time.IntervalSource;

/**
 * Monitors various aspects of device / app health and reports health alerts.
 */
public interface SystemHealthChecker
{
  /**
   * Notify the system that the app has come to the foreground.
   */
  public void onAppEnteredForeground();

  /**
   * Registers a callback which will be notified when alert data is available.
   */
  void registerAlertUpdateCallback(SystemHealthAlertUpdateCallback callback);
  /**
   * Stops notifications to a callback added through registerAlertUpdateCallback.
   */
  void unregisterAlertUpdateCallback(SystemHealthAlertUpdateCallback callback);

  /**
   * Sets a provider which will be queried for the remaining bytes of app file storage.
   */
  void setDiskSpaceProvider(DiskSpaceProvider diskSpaceProvider);

  /**
   * Sets a source which will indicate that regular periodic processing should be performed.
   */
  void setHeartBeatSource(IntervalSource heartBeatSource);

  /**
   * Receives each EvSystemHealthAlertUpdate the checker publishes.
   */
  public interface SystemHealthAlertUpdateCallback
  {
    public void evAlertData(EvSystemHealthAlertUpdate alertUpdate);
  }
}
