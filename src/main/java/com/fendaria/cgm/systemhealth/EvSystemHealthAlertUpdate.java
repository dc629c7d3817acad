/*
 * Event carrying the system health alerts that a SystemHealthChecker hands to its registered
 * callbacks.
 */
package com.fendaria.cgm.systemhealth;

import com.fendaria.cgm.model.AlertInstanceInformation;

public class EvSystemHealthAlertUpdate
{
  private Iterable<AlertInstanceInformation> m_alerts;

  private EvSystemHealthAlertUpdate()
  {

  }

  /**
   * The only way to build one; it keeps the given iterable itself, so later changes to that
   * collection show through getAlerts.
   */
  public static EvSystemHealthAlertUpdate createAlertList(Iterable<AlertInstanceInformation> alerts)
  {
    EvSystemHealthAlertUpdate result = new EvSystemHealthAlertUpdate();
    result.m_alerts = alerts;
    return result;
  }

  public Iterable<AlertInstanceInformation> getAlerts()
  {
    return m_alerts;
  }
}
