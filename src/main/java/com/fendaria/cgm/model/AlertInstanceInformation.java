/*
 * Carries one alert occurrence: its kind plus either a glucose value with a trend arrow or a
 * timestamp, depending on which factory builds it. The private constructor and the three static
 * factories fill only the fields that matter for that alert. The other fields keep their defaults
 * of 0, SystemTime.Unknown and NotComputable. There are no setters, and equals and hashCode use
 * the same four fields, so two alerts match only when kind, value, timestamp and arrow all match.
 */
package com.fendaria.cgm.model;

import com.fendaria.cgm.model.enums.AlertKind;
import com.fendaria.cgm.model.enums.TrendArrow;
import com.fendaria.cgm.time.SystemTime;

public class AlertInstanceInformation
{
  /**
   * Compared by identity in equals; hashCode calls hashCode on it directly, so hashing requires a
   * kind to be set.
   */
  private AlertKind m_alertKind;
  private int m_egv;
  private SystemTime m_timestamp = SystemTime.Unknown;
  private TrendArrow m_trendArrow = TrendArrow.NotComputable;

  private AlertInstanceInformation()
  {
  }

  /**
   * This public path sets only the kind, so egv stays 0, the timestamp stays SystemTime.Unknown and
   * the arrow stays NotComputable.
   */
  public AlertInstanceInformation(AlertKind alertKind)
  {
    m_alertKind = alertKind;
  }

  /**
   * Leaves m_timestamp at SystemTime.Unknown, so glucose alerts differ only by kind, egv and arrow.
   */
  public static AlertInstanceInformation createGlucoseAlert(AlertKind alertKind, int egv, TrendArrow trendArrow)
  {
    AlertInstanceInformation alertInstanceInformation = new AlertInstanceInformation();
    alertInstanceInformation.m_alertKind = alertKind;
    alertInstanceInformation.m_egv = egv;
    alertInstanceInformation.m_trendArrow = trendArrow;
    return alertInstanceInformation;
  }

  /**
   * The insertion time goes into the shared timestamp field while egv stays 0 and the arrow
   * NotComputable, so two such alerts differ only by kind and insertion time.
   */
  public static AlertInstanceInformation createSensorExpirationAlert(AlertKind alertKind, SystemTime sensorInsertionTime)
  {
    AlertInstanceInformation alertInstanceInformation = new AlertInstanceInformation();
    alertInstanceInformation.m_alertKind = alertKind;
    alertInstanceInformation.m_timestamp = sensorInsertionTime;
    return alertInstanceInformation;
  }
 /**
  * Same shape as the sensor expiration factory: the end-of-life time is the only value stored
  * besides the kind.
  */
 public static AlertInstanceInformation createTransmitterLowBatteryEndOfLife(AlertKind alertKind, SystemTime EOLTimeStamp)
  {
    AlertInstanceInformation alertInstanceInformation = new AlertInstanceInformation();
    alertInstanceInformation.m_alertKind = alertKind;
    alertInstanceInformation.m_timestamp = EOLTimeStamp;
    return alertInstanceInformation;
  }
  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }
    if (o == null || getClass() != o.getClass())
    {
      return false;
    }
    AlertInstanceInformation alertInstanceInformation = (AlertInstanceInformation)o;
    if (m_egv != alertInstanceInformation.m_egv)
    {
      return false;
    }
    if (m_alertKind != alertInstanceInformation.m_alertKind)
    {
      return false;
    }
    // Null-safe on both sides: two null timestamps match, while one null and one set timestamp do
    // not.
    if (m_timestamp != null ? !m_timestamp.equals(alertInstanceInformation.m_timestamp) : alertInstanceInformation.
        m_timestamp != null)
    {
      return false;
    }
    return m_trendArrow == alertInstanceInformation.m_trendArrow;

  }

  public AlertKind getAlertKind()
  {
    return m_alertKind;
  }

  public int getEgv()
  {
    return m_egv;
  }

  public SystemTime getTimestamp()
  {
    return m_timestamp;
  }

  public TrendArrow getTrendArrow()
  {
    return m_trendArrow;
  }

  public int hashCode()
  {
    int result = m_alertKind.hashCode();
    result = 31 * result + (m_timestamp != null ? m_timestamp.hashCode() : 0);
    result = 31 * result + m_egv;
    result = 31 * result + (m_trendArrow != null ? m_trendArrow.hashCode() : 0);
    return result;
  }

  public String toString()
  {
    return "AlertInstanceInformation{" +
        "m_alertKind=" + m_alertKind +
        ", m_timestamp=" + m_timestamp +
        ", m_egv=" + m_egv +
        ", m_trendArrow=" + m_trendArrow +
        '}';
  }
}
