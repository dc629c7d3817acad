/*
 * Holds one stored snapshot of a transmitter's details: identity, version strings, hardware IDs,
 * day counts and feature flags. Instances are made through the nested Builder, because the full
 * constructor is private and there are no setters, so a record is not changed after it is built.
 * Two values are derived from the activation time. calculateEndOfLifeTime adds the unused storage
 * days to the activation time, and getTransmitterRemainingTime subtracts the time elapsed on the
 * current clock from the maximum runtime. equals and hashCode both cover all eighteen fields,
 * including the record id.
 */
package com.fendaria.cgm.model;

import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.time.TimeSpan;

public class TransmitterInfo
{
    /**
     * May be null. The no-argument Builder leaves it null, and equals treats null on both sides as
     * a match. Because equals compares it, two records with identical transmitter data but
     * different ids are unequal.
     */
    @DatabasePrimaryKey
    @DatabaseColumn("record_id")
    private Long m_recordId;

    /**
     * Not used by either derived calculation; it is only stored, compared and printed. The
     * no-argument Builder sets it to SystemTime.Unknown instead of null.
     */
    @DatabaseColumn("system_time_stamp")
    private SystemTime m_systemTime;

    @DatabaseColumn("transmitter_id")
    private TransmitterId m_transmitterId;

    /**
     * When false, calculateEndOfLifeTime returns SystemTime.Unknown and
     * getTransmitterRemainingTime returns TimeSpan.MaxValue, ignoring the day counts and the
     * activation time.
     */
    @DatabaseColumn("details_available")
    private boolean m_isDetailsAvailable;

    /**
     * Base time for both derived values: calculateEndOfLifeTime adds seconds to it, and
     * getTransmitterRemainingTime subtracts it from the current time. Either method reads it only
     * when details are available.
     */
    @DatabaseColumn("activated_on_system_time")
    private SystemTime m_activatedOn;

    @DatabaseColumn("transmitter_version")
    private String m_transmitterVersion;

    @DatabaseColumn("software_number")
    private String m_softwareNumber;

    /**
     * Only read by calculateEndOfLifeTime, where it is converted to seconds and subtracted from
     * the converted maximum storage days. The larger the value, the earlier the end-of-life time.
     */
    @DatabaseColumn("storage_time_days")
    private int m_storageTimeDays;

    @DatabaseColumn("api_version")
    private int m_apiVersion;

    /**
     * Only read by getTransmitterRemainingTime, which converts it to minutes with int arithmetic
     * before building a TimeSpan.
     */
    @DatabaseColumn("max_runtime_days")
    private int m_maxRuntimeDays;

    @DatabaseColumn("max_storage_days")
    private int m_maxStorageTimeDays;

    @DatabaseColumn("cgm_processor_fw_version")
    private String m_cgmProcessorFirmwareVersion;

    @DatabaseColumn("ble_radio_fw_version")
    private String m_bleRadioFirmwareVersion;

    @DatabaseColumn("hw_version")
    private int m_hardwareVersion;

    @DatabaseColumn("ble_softdevice_version")
    private String m_bleSoftDeviceVersion;

    @DatabaseColumn("chip_hw_id")
    private int m_nordicAsicHwId;

    /**
     * Stored, compared, hashed and printed, but no calculation in this class reads it.
     */
    @DatabaseColumn("session_time_days")
    private int m_sessionTimeDays;

    /**
     * Kept as a raw int; this class neither reads nor tests any individual bit.
     */
    @DatabaseColumn("feature_flags")
    private int m_featureFlags;




    /*
        Constructor without any arguments, used for reflective instantiation
     */
    private TransmitterInfo()
    {

    }

    /**
     * Called from Builder.build, which passes its fields by position. Several neighbouring
     * parameters share a type (runs of ints and of Strings), so swapping two arguments would still
     * compile but store values in the wrong fields.
     */
    private TransmitterInfo(
            Long recordId,
            SystemTime systemTime,
            TransmitterId transmitterId,
            boolean isDetailsAvailable,
            SystemTime activatedOn,
            String transmitterVersion,
            String softwareNumber,
            int storageTimeDays,
            int apiVersion,
            int maxRuntimeDays,
            int maxStorageTimeDays,
            String cgmProcessorFirmwareVersion,
            String bleRadioFirmwareVersion,
            int hardwareVersion,
            String bleSoftDeviceVersion,
            int nordicAsicHwId,
            int sessionTimeDays,
            int featureFlags)
    {
        m_recordId = recordId;
        m_systemTime = systemTime;
        m_transmitterId = transmitterId;
        m_isDetailsAvailable = isDetailsAvailable;
        m_activatedOn = activatedOn;
        m_transmitterVersion = transmitterVersion;
        m_softwareNumber = softwareNumber;
        m_storageTimeDays = storageTimeDays;
        m_apiVersion = apiVersion;
        m_maxRuntimeDays = maxRuntimeDays;
        m_maxStorageTimeDays = maxStorageTimeDays;
        m_cgmProcessorFirmwareVersion = cgmProcessorFirmwareVersion;
        m_bleRadioFirmwareVersion = bleRadioFirmwareVersion;
        m_hardwareVersion = hardwareVersion;
        m_bleSoftDeviceVersion = bleSoftDeviceVersion;
        m_nordicAsicHwId = nordicAsicHwId;
        m_sessionTimeDays = sessionTimeDays;
        m_featureFlags = featureFlags;
    }

    /**
     * The time when the transmitter hardware is too old to receive any more sessions.
     */
    public static SystemTime calculateEndOfLifeTime(TransmitterInfo tx)
    {
        // Static rather than an instance method, so it reads everything through the getters of the
        // record passed in. A null tx throws NullPointerException at the first getter call.
        SystemTime endOfLifeTime;

        // Without details the day counts and activation time are not trusted, so the result is
        // SystemTime.Unknown.
        if (!tx.isDetailsAvailable())
        {
            endOfLifeTime = SystemTime.Unknown;
        }
        else
        {
            // The 24L literal makes the whole product long, so large day counts cannot overflow
            // int. For example, 90 days gives 90 * 86,400 = 7,776,000 seconds.
            long storage = tx.getStorageTimeDays() * 24L * 60 * 60;
            long storageMax = tx.getMaxStorageTimeDays() * 24L * 60 * 60;

            // Must not be null here, because addSeconds is called on it directly.
            SystemTime activatedOn = tx.getActivatedOn();
            // The result depends only on stored values, not on the current clock. Example: maximum
            // storage 90 days and storage 10 days gives 7,776,000 - 864,000 = 6,912,000 seconds,
            // which is 80 days after activation.
            endOfLifeTime = activatedOn.addSeconds(storageMax - storage);
        }

        return endOfLifeTime;
    }

    @Override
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

        TransmitterInfo that = (TransmitterInfo) o;

        // Primitive fields are compared first because they are cheap. The nullable object fields
        // follow, each compared with a null-safe ternary in which two nulls count as equal.
        if (m_isDetailsAvailable != that.m_isDetailsAvailable)
        {
            return false;
        }
        if (m_storageTimeDays != that.m_storageTimeDays)
        {
            return false;
        }
        if (m_apiVersion != that.m_apiVersion)
        {
            return false;
        }
        if (m_maxRuntimeDays != that.m_maxRuntimeDays)
        {
            return false;
        }
        if (m_maxStorageTimeDays != that.m_maxStorageTimeDays)
        {
            return false;
        }
        if (m_hardwareVersion != that.m_hardwareVersion)
        {
            return false;
        }
        if (m_nordicAsicHwId != that.m_nordicAsicHwId)
        {
            return false;
        }
        if (m_sessionTimeDays != that.m_sessionTimeDays)
        {
            return false;
        }
        if (m_featureFlags != that.m_featureFlags)
        {
            return false;
        }
        // The record id is part of equality, so a record whose id is null does not equal a copy
        // that carries an id.
        if (m_recordId != null ? !m_recordId.equals(that.m_recordId) : that.m_recordId != null)
        {
            return false;
        }
        if (m_systemTime != null ? !m_systemTime.equals(that.m_systemTime) :
                that.m_systemTime != null)
        {
            return false;
        }
        if (m_transmitterId != null ? !m_transmitterId.equals(that.m_transmitterId) :
                that.m_transmitterId != null)
        {
            return false;
        }
        if (m_activatedOn != null ? !m_activatedOn.equals(that.m_activatedOn) :
                that.m_activatedOn != null)
        {
            return false;
        }
        if (m_transmitterVersion != null ? !m_transmitterVersion.equals(that.m_transmitterVersion) :
                that.m_transmitterVersion != null)
        {
            return false;
        }
        if (m_softwareNumber != null ? !m_softwareNumber.equals(that.m_softwareNumber) :
                that.m_softwareNumber != null)
        {
            return false;
        }
        if (m_cgmProcessorFirmwareVersion != null ?
                !m_cgmProcessorFirmwareVersion.equals(that.m_cgmProcessorFirmwareVersion) :
                that.m_cgmProcessorFirmwareVersion != null)
        {
            return false;
        }
        if (m_bleRadioFirmwareVersion != null ?
                !m_bleRadioFirmwareVersion.equals(that.m_bleRadioFirmwareVersion) :
                that.m_bleRadioFirmwareVersion != null)
        {
            return false;
        }
        if (m_bleSoftDeviceVersion != null ?
                !m_bleSoftDeviceVersion.equals(that.m_bleSoftDeviceVersion) :
                that.m_bleSoftDeviceVersion != null)
        {
            return false;
        }

        return true;
    }

    /**
     * Gets the activated on.
     *
     * @return the activated on
     */
    public SystemTime getActivatedOn()
    {
        return m_activatedOn;
    }

    /**
     * Gets the transmitter api version.
     *
     * @return the transmitter api version
     */
    public int getApiVersion()
    {
        return m_apiVersion;
    }

    /**
     * Gets the ble radio firmware version.
     *
     * @return the ble radio firmware version
     */
    public String getBleRadioFirmwareVersion()
    {
        return m_bleRadioFirmwareVersion;
    }

    /**
     * Gets the ble soft device version.
     *
     * @return the ble soft device version
     */
    public String getBleSoftDeviceVersion()
    {
        return m_bleSoftDeviceVersion;
    }

    /**
     * Gets the cgm processor firmware version.
     *
     * @return the cgm processor firmware version
     */
    public String getCgmProcessorFirmwareVersion()
    {
        return m_cgmProcessorFirmwareVersion;
    }

    public int getFeatureFlags()
    {
        return m_featureFlags;
    }

    /**
     * Gets the transmitter hardware version.
     *
     * @return the hardware version
     */
    public int getHardwareVersion()
    {
        return m_hardwareVersion;
    }

    /**
     * Gets the transmitter max runtime days.
     *
     * @return the max runtime days
     */
    public int getMaxRuntimeDays()
    {
        return m_maxRuntimeDays;
    }

    /**
     * Gets the max storage time days.
     *
     * @return the max storage time days
     */
    public int getMaxStorageTimeDays()
    {
        return m_maxStorageTimeDays;
    }

    /**
     * Gets the nordic asic hw id.
     *
     * @return the nordic asic hw id
     */
    public int getNordicAsicHwId()
    {
        return m_nordicAsicHwId;
    }

    /**
     * Gets the record id.
     *
     * @return the record id
     */
    public Long getRecordId()
    {
        return m_recordId;
    }

    /**
     * Gets the session time days.
     *
     * @return the session time days
     */
    public int getSessionTimeDays()
    {
        return m_sessionTimeDays;
    }

    /**
     * Gets the software number.
     *
     * @return the software number
     */
    public String getSoftwareNumber()
    {
        return m_softwareNumber;
    }

    /**
     * Gets the storage time days.
     *
     * @return the storage time days
     */
    public int getStorageTimeDays()
    {
        return m_storageTimeDays;
    }

    /**
     * Gets the system time.
     *
     * @return the system time
     */
    public SystemTime getSystemTime()
    {
        return m_systemTime;
    }

    /**
     * Gets the transmitterID.
     *
     * @return the transmitter id
     */
    public TransmitterId getTransmitterId()
    {
        return m_transmitterId;
    }

    /**
     * @return the remaining transmitter run time, or the maximum value when details are unavailable
     */
    public TimeSpan getTransmitterRemainingTime()
    {
        // Starts at the maximum so that the unavailable-details case needs no else branch.
        TimeSpan remainingTime = TimeSpan.MaxValue;
        if (m_isDetailsAvailable)
        {
            // The multiplication is int. It stays in range up to about 1,491,308 days, since
            // 1,491,308 * 1,440 = 2,147,483,520. Example: 10 days gives 14,400 minutes, which is
            // 864,000 seconds.
            TimeSpan maxDuration = TimeSpan.FromMinutes(m_maxRuntimeDays * 24 * 60);
            // The current clock is read on every call, so repeated calls return shrinking values
            // for the same record. Example: with a 10-day maximum and activation 3 days ago, the
            // result is 864,000 - 259,200 = 604,800 seconds, or 7 days.
            TimeSpan elapsedTime =
                SystemTime.getCurrentSystemTime().subtract(m_activatedOn);

            // When elapsed time equals or exceeds the maximum, the result is TimeSpan.Zero, so it is
            // never negative.
            if (maxDuration.getSeconds() > elapsedTime.getSeconds())
            {
                // we have time, subtract elapsed from max
                remainingTime = new TimeSpan(
                        (maxDuration.getSeconds() - elapsedTime.getSeconds()));
            }
            else
            {
                // Reached when elapsed seconds are at least the maximum, for example 12 days
                // elapsed against a 10-day limit.
                remainingTime = TimeSpan.Zero;
            }
        }
        return remainingTime;
    }

    /**
     * Gets the transmitter version.
     *
     * @return the transmitter version
     */
    public String getTransmitterVersion()
    {
        return m_transmitterVersion;
    }

    @Override
    public int hashCode()
    {
        // Mixes exactly the fields that equals compares, using the usual multiplier of 31. Null
        // references contribute 0 and the boolean contributes 1 or 0, so equal records get equal
        // hashes.
        int result = m_recordId != null ? m_recordId.hashCode() : 0;
        result = 31 * result + (m_systemTime != null ? m_systemTime.hashCode() : 0);
        result = 31 * result + (m_transmitterId != null ? m_transmitterId.hashCode() : 0);
        result = 31 * result + (m_isDetailsAvailable ? 1 : 0);
        result = 31 * result + (m_activatedOn != null ? m_activatedOn.hashCode() : 0);
        result = 31 * result + (m_transmitterVersion != null ? m_transmitterVersion.hashCode() : 0);
        result = 31 * result + (m_softwareNumber != null ? m_softwareNumber.hashCode() : 0);
        result = 31 * result + m_storageTimeDays;
        result = 31 * result + m_apiVersion;
        result = 31 * result + m_maxRuntimeDays;
        result = 31 * result + m_maxStorageTimeDays;
        result = 31 * result +
                (m_cgmProcessorFirmwareVersion != null ? m_cgmProcessorFirmwareVersion.hashCode() :
                        0);
        result = 31 * result +
                (m_bleRadioFirmwareVersion != null ? m_bleRadioFirmwareVersion.hashCode() : 0);
        result = 31 * result + m_hardwareVersion;
        result = 31 * result +
                (m_bleSoftDeviceVersion != null ? m_bleSoftDeviceVersion.hashCode() : 0);
        result = 31 * result + m_nordicAsicHwId;
        result = 31 * result + m_sessionTimeDays;
        result = 31 * result + m_featureFlags;
        return result;
    }

    public boolean isDetailsAvailable()
    {
        return m_isDetailsAvailable;
    }

    @Override
    public String toString()
    {
        // String fields are wrapped in single quotes, so an empty string prints as '' and stays
        // distinct from a null field, which prints as 'null'. Other fields are printed through
        // their own toString. The surrounding braces have no class name, unlike SensorSession.
        return "{"
                + "recordId=" + m_recordId
                + ", systemTime=" + m_systemTime
                + ", transmitterId=" + m_transmitterId
                + ", isDetailsAvailable=" + m_isDetailsAvailable
                + ", activatedOn=" + m_activatedOn
                + ", transmitterVersion='" + m_transmitterVersion + '\''
                + ", softwareNumber='" + m_softwareNumber + '\''
                + ", storageTimeDays=" + m_storageTimeDays
                + ", apiVersion=" + m_apiVersion
                + ", maxRuntimeDays=" + m_maxRuntimeDays
                + ", maxStorageTimeDays=" + m_maxStorageTimeDays
                + ", cgmProcessorFirmwareVersion='" + m_cgmProcessorFirmwareVersion + '\''
                + ", bleRadioFirmwareVersion='" + m_bleRadioFirmwareVersion + '\''
                + ", hardwareVersion=" + m_hardwareVersion
                + ", bleSoftDeviceVersion='" + m_bleSoftDeviceVersion + '\''
                + ", nordicAsicHwId=" + m_nordicAsicHwId
                + ", sessionTimeDays=" + m_sessionTimeDays
                + ", featureFlags=" + m_featureFlags
                + '}';
    }

    /**
     * A mutable collector for every TransmitterInfo field. Each setter stores its argument
     * unchecked and returns this so calls can be chained. build can be called more than once; each
     * call makes a new TransmitterInfo from the current values.
     */
    public static class Builder
    {
        private Long m_recordId;
        private SystemTime m_systemTime;
        private TransmitterId m_transmitterId;
        private boolean m_isDetailsAvailable;
        private SystemTime m_activatedOn;
        private String m_transmitterVersion;
        private String m_softwareNumber;
        private int m_storageTimeDays;
        private int m_apiVersion;
        private int m_maxRuntimeDays;
        private int m_maxStorageTimeDays;
        private String m_cgmProcessorFirmwareVersion;
        private String m_bleRadioFirmwareVersion;
        private int m_hardwareVersion;
        private String m_bleSoftDeviceVersion;
        private int m_nordicAsicHwId;
        private int m_sessionTimeDays;
        private int m_featureFlags;

        /**
         * Only the two time fields get a non-null default. The id and strings start null, the ints
         * 0 and the details flag false, so a default-built record makes calculateEndOfLifeTime
         * return Unknown and getTransmitterRemainingTime return MaxValue.
         */
        public Builder()
        {
            m_systemTime = SystemTime.Unknown;
            m_activatedOn = SystemTime.Unknown;
        }

        /*
            convenience constructor copying all values of an existing record.
         */
        public Builder(TransmitterInfo transmitterInfo)
        {
            // Every field is copied as a plain assignment, the record id included. So build()
            // returns a record equal to the source until a setter changes a value, and object
            // fields are shared with the source rather than copied.
            m_recordId = transmitterInfo.m_recordId;
            m_systemTime = transmitterInfo.m_systemTime;
            m_transmitterId = transmitterInfo.m_transmitterId;
            m_isDetailsAvailable = transmitterInfo.m_isDetailsAvailable;
            m_activatedOn = transmitterInfo.m_activatedOn;
            m_transmitterVersion = transmitterInfo.m_transmitterVersion;
            m_softwareNumber = transmitterInfo.m_softwareNumber;
            m_storageTimeDays = transmitterInfo.m_storageTimeDays;
            m_apiVersion = transmitterInfo.m_apiVersion;
            m_maxRuntimeDays = transmitterInfo.m_maxRuntimeDays;
            m_maxStorageTimeDays = transmitterInfo.m_maxStorageTimeDays;
            m_cgmProcessorFirmwareVersion = transmitterInfo.m_cgmProcessorFirmwareVersion;
            m_bleRadioFirmwareVersion = transmitterInfo.m_bleRadioFirmwareVersion;
            m_hardwareVersion = transmitterInfo.m_hardwareVersion;
            m_bleSoftDeviceVersion = transmitterInfo.m_bleSoftDeviceVersion;
            m_nordicAsicHwId = transmitterInfo.m_nordicAsicHwId;
            m_sessionTimeDays = transmitterInfo.m_sessionTimeDays;
            m_featureFlags = transmitterInfo.m_featureFlags;
        }

        /**
         * Arguments are passed in the constructor's parameter order; any field added to
         * TransmitterInfo has to be added here, in the private constructor, and in the copy
         * constructor.
         */
        public TransmitterInfo build()
        {
            return new TransmitterInfo(m_recordId,
                    m_systemTime,
                    m_transmitterId,
                    m_isDetailsAvailable,
                    m_activatedOn,
                    m_transmitterVersion,
                    m_softwareNumber,
                    m_storageTimeDays,
                    m_apiVersion,
                    m_maxRuntimeDays,
                    m_maxStorageTimeDays,
                    m_cgmProcessorFirmwareVersion,
                    m_bleRadioFirmwareVersion,
                    m_hardwareVersion,
                    m_bleSoftDeviceVersion,
                    m_nordicAsicHwId,
                    m_sessionTimeDays,
                    m_featureFlags);
        }

        /**
         * Passing null replaces the SystemTime.Unknown default. calculateEndOfLifeTime then throws
         * NullPointerException when details are available.
         */
        public Builder setActivatedOn(SystemTime activatedOn)
        {
            m_activatedOn = activatedOn;
            return this;
        }

        public Builder setApiVersion(int apiVersion)
        {
            m_apiVersion = apiVersion;
            return this;
        }

        public Builder setBleRadioFirmwareVersion(String bleRadioFirmwareVersion)
        {
            m_bleRadioFirmwareVersion = bleRadioFirmwareVersion;
            return this;
        }

        public Builder setBleSoftDeviceVersion(String bleSoftDeviceVersion)
        {
            m_bleSoftDeviceVersion = bleSoftDeviceVersion;
            return this;
        }

        public Builder setCgmProcessorFirmwareVersion(String cgmProcessorFirmwareVersion)
        {
            m_cgmProcessorFirmwareVersion = cgmProcessorFirmwareVersion;
            return this;
        }

        /**
         * This flag decides whether the two derived methods use the day counts and activation time
         * at all. Leaving it false makes those other fields irrelevant to both calculations.
         */
        public Builder setDetailsAvailable(boolean isDetailsAvailable)
        {
            m_isDetailsAvailable = isDetailsAvailable;
            return this;
        }

        public Builder setFeatureFlags(int featureFlags)
        {
            m_featureFlags = featureFlags;
            return this;
        }

        public Builder setHardwareVersion(int hardwareVersion)
        {
            m_hardwareVersion = hardwareVersion;
            return this;
        }

        /**
         * The value is multiplied by 1,440 in int arithmetic inside getTransmitterRemainingTime,
         * so it should stay below about 1,491,308 days to avoid overflow.
         */
        public Builder setMaxRuntimeDays(int maxRuntimeDays)
        {
            m_maxRuntimeDays = maxRuntimeDays;
            return this;
        }

        public Builder setMaxStorageTimeDays(int maxStorageTimeDays)
        {
            m_maxStorageTimeDays = maxStorageTimeDays;
            return this;
        }

        public Builder setNordicAsicHwId(int nordicAsicHwId)
        {
            m_nordicAsicHwId = nordicAsicHwId;
            return this;
        }

        /**
         * Null is accepted, and equals and hashCode treat a null id consistently.
         */
        public Builder setRecordId(Long recordId)
        {
            m_recordId = recordId;
            return this;
        }

        public Builder setSessionTimeDays(int sessionTimeDays)
        {
            m_sessionTimeDays = sessionTimeDays;
            return this;
        }

        public Builder setSoftwareNumber(String softwareNumber)
        {
            m_softwareNumber = softwareNumber;
            return this;
        }

        /**
         * Not checked against the maximum storage days; a larger value makes calculateEndOfLifeTime
         * return a time before activation.
         */
        public Builder setStorageTimeDays(int storageTimeDays)
        {
            m_storageTimeDays = storageTimeDays;
            return this;
        }

        /**
         * Replaces the SystemTime.Unknown default. Null is accepted, and equals, hashCode and
         * toString all handle a null value.
         */
        public Builder setSystemTime(SystemTime systemTime)
        {
            m_systemTime = systemTime;
            return this;
        }

        public Builder setTransmitterId(TransmitterId transmitterId)
        {
            m_transmitterId = transmitterId;
            return this;
        }

        public Builder setTransmitterVersion(String transmitterVersion)
        {
            m_transmitterVersion = transmitterVersion;
            return this;
        }
    }
}
