/*
 * Holds the persisted state of one alert type: its state, its trigger, acknowledgement, display
 * and expiration times, its trigger and display counts, and for glucose alerts the value and trend
 * arrow. The annotations map each field to a database column, with the alert type marked as
 * primary key. Three factories fill the fields for general, glucose and expiration alerts and
 * stamp the record with the current system time. cloneWithNewDisplayedCountAndDisplayTime derives
 * a copy with new display data. There are no setters, so within this class a changed record is
 * always a new instance, and equals and hashCode cover all twelve fields.
 */
package com.fendaria.cgm.model;

import com.fendaria.cgm.model.enums.AlertKind;
import com.fendaria.cgm.model.enums.AlertState;
import com.fendaria.cgm.model.enums.TrendArrow;
import com.fendaria.cgm.time.SystemTime;

public class AlertStateRecord
{
  /**
   * Number of times the alert has been shown; only the factories' displayCount argument and the
   * clone set it.
   */
  @DatabaseColumn("alert_count")
  private int m_alertDisplayCount;

  @DatabaseColumn("alert_state")
  private AlertState m_alertState;
  @DatabaseColumn("alert_triggered_count")
  private int m_alertTriggeredCount;
  @DatabaseColumn("alert_type")
  @DatabasePrimaryKey
  private AlertKind m_alertType;
  @DatabaseColumn("egv")
  private int m_egv;
  @DatabaseColumn("last_acknowledgement_time")
  private SystemTime m_acknowledgementTime;
  @DatabaseColumn("last_displayed_time")
  private SystemTime m_lastDisplayTime;
  /**
   * Final and set to 0 at declaration; nothing in this class changes it, so for instances built
   * here getRecordID returns 0 and equals never tells records apart by it.
   */
  @DatabaseColumn("record_id")
  private final Integer m_recordID = 0;
  @DatabaseColumn("recorded_time_stamp")
  private SystemTime m_recordedTimeStamp;
  @DatabaseColumn("trend_arrow")
  private TrendArrow m_trendArrow = TrendArrow.NotComputable;
  @DatabaseColumn("expiration_time")
  private SystemTime m_expirationTime;
  @DatabaseColumn("trigger_time")
  private SystemTime m_triggerTime;
  /**
   * Every factory and the clone start here, so only createExpirationAlertStateRecord, or a clone
   * of its result, carries an expiration time other than SystemTime.Unknown.
   */
  private AlertStateRecord()
  {
    m_expirationTime = SystemTime.Unknown;
  }

  /**
   * Unlike the other factories, this one overwrites the constructor's SystemTime.Unknown with the
   * given expiration time; egv stays 0 and the arrow NotComputable.
   */
  public static AlertStateRecord createExpirationAlertStateRecord(AlertKind alertType, AlertState alertState, SystemTime triggerTime, SystemTime acknowledgementTime, SystemTime lastDisplayTime, int triggerCount, SystemTime expirationTime, int displayCount)
  {
    AlertStateRecord alertStateRecord = new AlertStateRecord();
    alertStateRecord.m_alertType = alertType;
    alertStateRecord.m_alertState = alertState;
    alertStateRecord.m_triggerTime = triggerTime;
    alertStateRecord.m_acknowledgementTime = acknowledgementTime;
    alertStateRecord.m_lastDisplayTime = lastDisplayTime;
    alertStateRecord.m_alertTriggeredCount = triggerCount;
    // The recorded time comes from the clock, not the caller, so two records built from identical
    // arguments at different moments are unequal and hash differently.
    alertStateRecord.m_recordedTimeStamp = SystemTime.getCurrentSystemTime();
    alertStateRecord.m_expirationTime = expirationTime;
    alertStateRecord.m_alertDisplayCount = displayCount;
    return alertStateRecord;
  }


  /**
   * General records fill neither egv nor arrow nor expiration, which stay 0, NotComputable and
   * SystemTime.Unknown.
   */
  public static AlertStateRecord createGeneralAlertStateRecord(AlertKind alertType, AlertState alertState, SystemTime triggerTime, SystemTime acknowledgementTime, SystemTime lastDisplayTime, int triggerCount, int displayCount)
  {
    AlertStateRecord alertStateRecord = new AlertStateRecord();
    alertStateRecord.m_alertType = alertType;
    alertStateRecord.m_alertState = alertState;
    alertStateRecord.m_triggerTime = triggerTime;
    alertStateRecord.m_acknowledgementTime = acknowledgementTime;
    alertStateRecord.m_lastDisplayTime = lastDisplayTime;
    alertStateRecord.m_alertTriggeredCount = triggerCount;
    alertStateRecord.m_recordedTimeStamp = SystemTime.getCurrentSystemTime();
    alertStateRecord.m_alertDisplayCount = displayCount;
    return alertStateRecord;
  }

  /**
   * The expiration time stays SystemTime.Unknown for glucose records.
   */
  public static AlertStateRecord createGlucoseAlertStateRecord(AlertKind alertType, AlertState alertState, SystemTime triggerTime, SystemTime acknowledgementTime, SystemTime lastDisplayTime, int triggerCount, int egv, TrendArrow trendArrow, int displayCount)
  {
    AlertStateRecord alertStateRecord = new AlertStateRecord();
    alertStateRecord.m_alertType = alertType;
    alertStateRecord.m_alertState = alertState;
    alertStateRecord.m_triggerTime = triggerTime;
    alertStateRecord.m_acknowledgementTime = acknowledgementTime;
    alertStateRecord.m_lastDisplayTime = lastDisplayTime;
    alertStateRecord.m_alertTriggeredCount = triggerCount;
    alertStateRecord.m_recordedTimeStamp = SystemTime.getCurrentSystemTime();
    alertStateRecord.m_egv = egv;
    alertStateRecord.m_trendArrow = trendArrow;
    alertStateRecord.m_alertDisplayCount = displayCount;
    return alertStateRecord;
  }

  /**
   * Copies every field except the display count and last display time, which come from the
   * arguments. The recorded timestamp is copied, not restamped, so the clone keeps the original's
   * creation time. Example: a record with display count 1, cloned with (2, t), has count 2, last
   * display t and everything else unchanged.
   */
  public AlertStateRecord cloneWithNewDisplayedCountAndDisplayTime(int displayedCount, SystemTime lastDisplayTime)
  {
    AlertStateRecord alertStateRecord = new AlertStateRecord();
    alertStateRecord.m_alertType = m_alertType;
    alertStateRecord.m_alertState = m_alertState;
    alertStateRecord.m_alertTriggeredCount = m_alertTriggeredCount;
    // Because the source's timestamp is kept, a clone given the same count and display time equals
    // its source.
    alertStateRecord.m_recordedTimeStamp = m_recordedTimeStamp;
    alertStateRecord.m_triggerTime = m_triggerTime;
    alertStateRecord.m_acknowledgementTime = m_acknowledgementTime;
    alertStateRecord.m_lastDisplayTime = lastDisplayTime;
    alertStateRecord.m_egv = m_egv;
    alertStateRecord.m_trendArrow = m_trendArrow;
    // Must come after construction, which resets the expiration to SystemTime.Unknown; without
    // this copy an expiration record would lose its expiration time.
    alertStateRecord.m_expirationTime = m_expirationTime;
    alertStateRecord.m_alertDisplayCount = displayedCount;
    return alertStateRecord;
  }

  /**
   * Checks the int fields first, then the record id, the enum fields by identity and the time
   * fields through null-safe equals; the order affects only speed, not the result.
   */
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
    AlertStateRecord alertStateRecord = (AlertStateRecord)o;
    if (m_alertDisplayCount != alertStateRecord.m_alertDisplayCount)
    {
      return false;
    }
    if (m_egv != alertStateRecord.m_egv)
    {
      return false;
    }
    if (m_alertTriggeredCount != alertStateRecord.m_alertTriggeredCount)
    {
      return false;
    }
    // The Integer id is compared with equals rather than ==, which stays correct for boxed values
    // outside the small-integer cache.
    if (m_recordID != null ? !m_recordID.equals(alertStateRecord.m_recordID) : alertStateRecord.m_recordID != null)
    {
      return false;
    }
    if (m_alertType != alertStateRecord.m_alertType)
    {
      return false;
    }
    if (m_alertState != alertStateRecord.m_alertState)
    {
      return false;
    }
    if (m_acknowledgementTime != null ? !m_acknowledgementTime.equals(alertStateRecord.m_acknowledgementTime) : alertStateRecord.
        m_acknowledgementTime != null)
    {
      return false;
    }
    if (m_lastDisplayTime != null ? !m_lastDisplayTime.equals(alertStateRecord.m_lastDisplayTime) : alertStateRecord.
        m_lastDisplayTime != null)
    {
      return false;
    }
    if (m_triggerTime != null ? !m_triggerTime.equals(alertStateRecord.m_triggerTime) : alertStateRecord.
        m_triggerTime != null)
    {
      return false;
    }
    if (m_recordedTimeStamp != null ? !m_recordedTimeStamp.equals(alertStateRecord.
        m_recordedTimeStamp) : alertStateRecord.m_recordedTimeStamp != null)
    {
      return false;
    }
    if (m_trendArrow != alertStateRecord.m_trendArrow)
    {
      return false;
    }
    // Two null expiration times count as equal; the constructor sets Unknown, so null arises only
    // if a caller passes null to the expiration factory.
    return m_expirationTime != null ? m_expirationTime.equals(alertStateRecord.m_expirationTime) : alertStateRecord.
        m_expirationTime == null;

  }

  public SystemTime getAcknowledgementTime()
  {
    return m_acknowledgementTime;
  }

  public AlertState getAlertState()
  {
    return m_alertState;
  }

  public int getAlertTriggeredCount()
  {
    return m_alertTriggeredCount;
  }

  public AlertKind getAlertType()
  {
    return m_alertType;
  }

  public int getDisplayedCount()
  {
    return m_alertDisplayCount;
  }

  public int getEgv()
  {
    return m_egv;
  }

  public SystemTime getLastDisplayTime()
  {
    return m_lastDisplayTime;
  }

  /**
   * Unboxes the Integer id, which is 0 for records built here.
   */
  public int getRecordID()
  {
    return m_recordID;
  }

  public SystemTime getRecordedTimeStamp()
  {
    return m_recordedTimeStamp;
  }

  public TrendArrow getTrendArrow()
  {
    return m_trendArrow;
  }

  public SystemTime getTriggerTime()
  {
    return m_triggerTime;
  }

  /**
   * Combines the same twelve fields that equals compares, multiplying by 31 before adding each
   * field's hash and mapping null to 0, so equal records hash equally.
   */
  public int hashCode()
  {
    int result = m_recordID != null ? m_recordID.hashCode() : 0;
    result = 31 * result + (m_alertType != null ? m_alertType.hashCode() : 0);
    result = 31 * result + (m_alertState != null ? m_alertState.hashCode() : 0);
    result = 31 * result + (m_acknowledgementTime != null ? m_acknowledgementTime.hashCode() : 0);
    result = 31 * result + (m_lastDisplayTime != null ? m_lastDisplayTime.hashCode() : 0);
    result = 31 * result + (m_triggerTime != null ? m_triggerTime.hashCode() : 0);
    result = 31 * result + m_alertDisplayCount;
    result = 31 * result + (m_recordedTimeStamp != null ? m_recordedTimeStamp.hashCode() : 0);
    result = 31 * result + m_egv;
    result = 31 * result + (m_trendArrow != null ? m_trendArrow.hashCode() : 0);
    result = 31 * result + (m_expirationTime != null ? m_expirationTime.hashCode() : 0);
    result = 31 * result + m_alertTriggeredCount;
    return result;
  }

  public String toString()
  {
    return "AlertStateRecord{" +
        "m_recordID=" + m_recordID +
        ", m_alertType=" + m_alertType +
        ", m_alertState=" + m_alertState +
        ", m_acknowledgementTime=" + m_acknowledgementTime +
        ", m_lastDisplayTime=" + m_lastDisplayTime +
        ", m_triggerTime=" + m_triggerTime +
        ", m_alertDisplayCount=" + m_alertDisplayCount +
        ", m_recordedTimeStamp=" + m_recordedTimeStamp +
        ", m_egv=" + m_egv +
        ", m_trendArrow=" + m_trendArrow +
        ", m_expirationTime=" + m_expirationTime +
        ", m_alertTriggeredCount=" + m_alertTriggeredCount +
        '}';
  }
}
