/*
 * Stores what is known about one paired transmitter: its id, device address, operating interval,
 * and app authentication keys with their timestamp, plus a record id and record time, each mapped
 * to a database column. There are no setters, so instances are made through the nested Builder,
 * which can start empty or from an existing record. The Builder always leaves the record id null.
 * contentEquals compares only the transmitter and connection details, and isDetailsAvailable
 * reports whether enough of them are set.
 */
package com.fendaria.cgm.model;

import com.fendaria.cgm.time.SystemTime;

public class BluetoothDeviceRecord
{
  private static final String NONE = "";

  @DatabaseColumn("app_authentication_primary_key")

  private String m_appAuthenticationPrimaryKey = null;

  @DatabaseColumn( "app_authentication_secondary_key")
  private String   m_appAuthenticationSecondaryKey = null;

  @DatabaseColumn("app_authentication_timestamp")
  private SystemTime  m_appAuthenticationTimestamp;

  @DatabaseColumn("device_address")
  private String m_deviceAddress = NONE;

  /**
   * Boxed so it can be null on the no-argument path; getOperatingIntervalMs unboxes it, which
   * throws NullPointerException while it is null.
   */
  @DatabaseColumn("operating_interval_ms")
  private Long    m_operatingIntervalMs;

  @DatabaseColumn("record_id")
  @DatabasePrimaryKey
  private Long    m_recordId;

  @DatabaseColumn("record_system_time")
  private SystemTime m_recordSystemTime;

  @DatabaseColumn("transmitter_id")
  private TransmitterId m_transmitterId;

  /**
   * Leaves the record id, record time, transmitter id, interval, keys and authentication timestamp
   * null and the address at NONE.
   */
  private BluetoothDeviceRecord()
  {
  }

  private BluetoothDeviceRecord(
      Long recordId,
      SystemTime recordSystemTime,
      TransmitterId transmitterId,
      String deviceAddress,
      long operatingIntervalMs,
      String appAuthenticationPrimaryKey,
      String appAuthenticationSecondaryKey,
      SystemTime appAuthenticationTimestamp)
  {
    m_recordId = recordId;
    m_recordSystemTime = recordSystemTime;
    m_transmitterId = transmitterId;
    m_deviceAddress = deviceAddress;
    m_operatingIntervalMs = operatingIntervalMs;
    m_appAuthenticationPrimaryKey = appAuthenticationPrimaryKey;
    m_appAuthenticationSecondaryKey = appAuthenticationSecondaryKey;
    m_appAuthenticationTimestamp = appAuthenticationTimestamp;
  }

  /**
   * Compares the transmitter id, address, interval, both keys and the authentication timestamp,
   * each null-safe. Record id and record time are ignored, so a freshly built record with a null
   * id can match a stored one.
   */
  public boolean contentEquals(BluetoothDeviceRecord rhs)
  {
    if (this == rhs)
    {
      return true;
    }
    if (rhs == null)
    {
      return false;
    }

    if (m_transmitterId != null
            ? !m_transmitterId.equals(rhs.m_transmitterId)
            : rhs.m_transmitterId != null)
    {
      return false;
    }

    if (m_deviceAddress != null
            ? !m_deviceAddress.equals(rhs.m_deviceAddress)
            : rhs.m_deviceAddress != null)
    {
      return false;
    }

    if (m_operatingIntervalMs != null
            ? !m_operatingIntervalMs.equals(rhs.m_operatingIntervalMs)
            : rhs.m_operatingIntervalMs != null)
    {
      return false;
    }

    if (m_appAuthenticationPrimaryKey != null
            ? !m_appAuthenticationPrimaryKey.equals(rhs.m_appAuthenticationPrimaryKey)
            : rhs.m_appAuthenticationPrimaryKey != null)
    {
      return false;
    }

    if (m_appAuthenticationSecondaryKey != null
            ? !m_appAuthenticationSecondaryKey.equals(rhs.m_appAuthenticationSecondaryKey)
            : rhs.m_appAuthenticationSecondaryKey != null)
    {
      return false;
    }
    return m_appAuthenticationTimestamp != null
        ? m_appAuthenticationTimestamp.equals(rhs.m_appAuthenticationTimestamp)
        : rhs.m_appAuthenticationTimestamp == null;
  }

  public String getAppAuthenticationPrimaryKey()
  {
    return m_appAuthenticationPrimaryKey;
  }

  public String getAppAuthenticationSecondaryKey()
  {
    return m_appAuthenticationSecondaryKey;
  }

  public SystemTime getAppAuthenticationTimestamp()
  {
    return m_appAuthenticationTimestamp;
  }

  public String getDeviceAddress()
  {
    return m_deviceAddress;
  }

  public long getOperatingIntervalMs()
  {
    return m_operatingIntervalMs;
  }

  public SystemTime getRecordSystemTime()
  {
    return m_recordSystemTime;
  }

  public TransmitterId getTransmitterId()
  {
    return m_transmitterId;
  }

  /**
   * True only when the address is non-null and non-empty and both keys and the authentication
   * timestamp are set; the transmitter id and interval are not checked.
   */
  public boolean isDetailsAvailable()
  {
    return m_deviceAddress != null
          && !m_deviceAddress.isEmpty()
          && m_appAuthenticationPrimaryKey != null
          && m_appAuthenticationSecondaryKey != null
          && m_appAuthenticationTimestamp != null;
  }

  @Override
  public String toString()
  {
    // Wraps most values in single quotes, including the interval and authentication timestamp;
    // both authentication keys are written out in full.
    return "{" + "recordId=" + m_recordId + ", recordSystemTime=" + m_recordSystemTime + ", transmitterId=" +
           m_transmitterId + ", deviceAddress='" + m_deviceAddress + '\''+ ", operatingIntervalMs='" + m_operatingIntervalMs + '\'' +
           ", appAuthenticationPrimaryKey='" + m_appAuthenticationPrimaryKey + '\'' + ", appAuthenticationSecondaryKey=" +
           "'" + m_appAuthenticationSecondaryKey + '\'' + ", appAuthenticationTimestamp='" + m_appAuthenticationTimestamp +
           '\'' + '}';
  }

  public static class Builder
  {
    /**
     * Mirror the record's fields except the record id, which build always sets to null.
     */
    private String  m_appAuthenticationPrimaryKey;
    private String  m_appAuthenticationSecondaryKey;
    private SystemTime m_appAuthenticationTimestamp;
    private String  m_deviceAddress = NONE;
    /**
     * Defaults to 5 * 60 * 1000 = 300000 ms, five minutes, unless setOperatingIntervalMs is
     * called.
     */
    private long    m_operatingIntervalMs = 5 * 60 * 1000;
    private SystemTime m_recordSystemTime;
    private TransmitterId m_transmitterId;

    public Builder()
    {

    }

    /**
     * Copies the record time, transmitter id, address, both keys and the authentication timestamp;
     * the interval keeps the builder default and the record id is not carried over.
     */
    public Builder(BluetoothDeviceRecord source)
    {
      m_recordSystemTime = source.getRecordSystemTime();
      m_transmitterId = source.getTransmitterId();
      m_deviceAddress = source.getDeviceAddress();
      m_appAuthenticationPrimaryKey = source.getAppAuthenticationPrimaryKey();
      m_appAuthenticationSecondaryKey = source.getAppAuthenticationSecondaryKey();
      m_appAuthenticationTimestamp = source.getAppAuthenticationTimestamp();
    }

    /**
     * Passes null as record id, so every built record has a null id; the long interval is
     * autoboxed into the Long field.
     */
    public BluetoothDeviceRecord build()
    {
      return new BluetoothDeviceRecord(
              null,
              m_recordSystemTime,
              m_transmitterId,
              m_deviceAddress,
              m_operatingIntervalMs,
              m_appAuthenticationPrimaryKey,
              m_appAuthenticationSecondaryKey,
              m_appAuthenticationTimestamp);
    }

    /**
     * Setters return this so calls chain; none validates its argument, so a null or empty address
     * is accepted and later makes isDetailsAvailable return false.
     */
    public Builder setAppAuthenticationPrimaryKey(String appAuthenticationPrimaryKey)
    {
      m_appAuthenticationPrimaryKey = appAuthenticationPrimaryKey;
      return this;
    }

    public Builder setAppAuthenticationSecondaryKey(String appAuthenticationSecondaryKey)
    {
      m_appAuthenticationSecondaryKey = appAuthenticationSecondaryKey;
      return this;
    }

    public Builder setAppAuthenticationTimestamp(SystemTime appAuthenticationTimestamp)
    {
      m_appAuthenticationTimestamp = appAuthenticationTimestamp;
      return this;
    }

    public Builder setDeviceAddress(String deviceAddress)
    {
      m_deviceAddress = deviceAddress;
      return this;
    }

    public Builder setOperatingIntervalMs(long operatingIntervalMs)
    {
      m_operatingIntervalMs = operatingIntervalMs;
      return this;
    }

    public Builder setRecordSystemTime(SystemTime recordSystemTime)
    {
      m_recordSystemTime = recordSystemTime;
      return this;
    }

    public Builder setTransmitterId(TransmitterId transmitterId)
    {
      m_transmitterId = transmitterId;
      return this;
    }

  }

}
