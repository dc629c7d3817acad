/*
 * Turns the free space that a DiskSpaceProvider reports into disk space alerts, and hands them,
 * wrapped by EvSystemHealthAlertUpdate.createAlertList, to each registered callback. Checks are
 * started by the heartbeat source this object registers with and by foreground events.
 * setDiskSpaceProvider must be called before the first check, since checkHealth reads the provider
 * directly. Callback registration and checks share one lock.
 */
package com.fendaria.cgm.systemhealth;

import com.fendaria.cgm.model.AlertInstanceInformation;
import com.fendaria.cgm.model.enums.AlertKind;
import com.fendaria.cgm.time.IntervalListener;
import com.fendaria.cgm.time.IntervalSource;

import java.util.ArrayList;

/**
 * Checks the free app storage on each heartbeat and on each return to the foreground. Every check
 * reports DiskSpaceAbove* for each limit the free space reaches, plus the most severe
 * DiskSpaceBelow* limit it falls under, if any.
 */
public final class SystemHealthMonitor implements SystemHealthChecker, IntervalListener
{
  /**
   * Limits in bytes, strictly descending: 200, 100 and 50 MiB. The if-chain in checkHealth relies
   * on that order.
   */
  static final long DiskSpaceFirstLimitBytes = 200L * 1024 * 1024;
  static final long DiskSpaceSecondLimitBytes = 100L * 1024 * 1024;
  static final long DiskSpaceSevereLimitBytes = 50L * 1024 * 1024;

  private ArrayList<SystemHealthAlertUpdateCallback> m_callbacks = new ArrayList<>();
  private DiskSpaceProvider m_diskSpaceProvider;

  @Override
  public void onAppEnteredForeground()
  {
    checkHealth();
  }

  @Override
  public void evInterval()
  {
    checkHealth();
  }

  @Override
  public synchronized void registerAlertUpdateCallback(SystemHealthAlertUpdateCallback callback)
  {
    m_callbacks.add(callback);
  }

  @Override
  public synchronized void unregisterAlertUpdateCallback(SystemHealthAlertUpdateCallback callback)
  {
    m_callbacks.remove(callback);
  }

  @Override
  public void setDiskSpaceProvider(DiskSpaceProvider diskSpaceProvider)
  {
    m_diskSpaceProvider = diskSpaceProvider;
  }

  @Override
  public void setHeartBeatSource(IntervalSource heartBeatSource)
  {
    heartBeatSource.registerIntervalListener(this);
  }

  /**
   * Synchronized with register and unregister, so the callback list cannot change while it is
   * iterated.
   */
  private synchronized void checkHealth()
  {
    long freeBytes = m_diskSpaceProvider.getFreeDiskSpaceBytes();
    ArrayList<AlertInstanceInformation> alerts = new ArrayList<>();

    // Example: with 150 MiB free, the space is not below 50 or 100 MiB but is below 200 MiB, so
    // the third branch reports AboveSevere, AboveSecond and BelowFirst. Exactly 200 MiB falls
    // through to the last branch, because each test is strict.
    if (freeBytes < DiskSpaceSevereLimitBytes)
    {
      alerts.add(new AlertInstanceInformation(AlertKind.DiskSpaceBelowSevereLimit));
    }
    else if (freeBytes < DiskSpaceSecondLimitBytes)
    {
      alerts.add(new AlertInstanceInformation(AlertKind.DiskSpaceAboveSevereLimit));
      alerts.add(new AlertInstanceInformation(AlertKind.DiskSpaceBelowSecondLimit));
    }
    else if (freeBytes < DiskSpaceFirstLimitBytes)
    {
      alerts.add(new AlertInstanceInformation(AlertKind.DiskSpaceAboveSevereLimit));
      alerts.add(new AlertInstanceInformation(AlertKind.DiskSpaceAboveSecondLimit));
      alerts.add(new AlertInstanceInformation(AlertKind.DiskSpaceBelowFirstLimit));
    }
    else
    {
      alerts.add(new AlertInstanceInformation(AlertKind.DiskSpaceAboveSevereLimit));
      alerts.add(new AlertInstanceInformation(AlertKind.DiskSpaceAboveSecondLimit));
      alerts.add(new AlertInstanceInformation(AlertKind.DiskSpaceAboveFirstLimit));
    }

    for (SystemHealthAlertUpdateCallback callback : m_callbacks)
    {
      callback.evAlertData(EvSystemHealthAlertUpdate.createAlertList(alerts));
    }
  }
}
