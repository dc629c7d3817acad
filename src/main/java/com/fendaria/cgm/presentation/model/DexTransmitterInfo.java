/*
 * Read-only presentation view of an internal transmitter information record. fromInternal stores
 * the record by reference, and each getter forwards to it on every call, so values track the
 * record's current state. Only the transmitter id is converted, into a fresh DexTransmitterId.
 * End-of-life calculation and remaining time are delegated to TransmitterInfo too, and equals,
 * hashCode and toString all defer to the wrapped record.
 */
package com.fendaria.cgm.presentation.model;

import com.fendaria.cgm.model.TransmitterInfo;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.time.TimeSpan;

public class DexTransmitterInfo {

    private TransmitterInfo m_transmitterInfo;

    /**
     * Private so that instances come only from fromInternal, which is the only code that writes
     * the field.
     */
    private DexTransmitterInfo() {

    }

    public SystemTime getSystemTime() {
        return m_transmitterInfo.getSystemTime();
    }

    public DexTransmitterId getTransmitterId() {
        // Each call builds a new wrapper, so compare returned ids with equals, not ==. That
        // equality rests on the wrapped TransmitterId.
        return DexTransmitterId.fromInternal(m_transmitterInfo.getTransmitterId());
    }

    public boolean isDetailsAvailable() {
        return m_transmitterInfo.isDetailsAvailable();
    }

    public SystemTime getActivatedOn() {
        return m_transmitterInfo.getActivatedOn();
    }

    public String getTransmitterVersion() {
        return m_transmitterInfo.getTransmitterVersion();
    }

    public String getSoftwareNumber() {
        return m_transmitterInfo.getSoftwareNumber();
    }

    public int getStorageTimeDays() {
        return m_transmitterInfo.getStorageTimeDays();
    }

    public int getApiVersion() {
        return m_transmitterInfo.getApiVersion();
    }

    public int getMaxRuntimeDays() {
        return m_transmitterInfo.getMaxRuntimeDays();
    }

    public int getMaxStorageTimeDays() {
        return m_transmitterInfo.getMaxStorageTimeDays();
    }

    public String getCgmProcessorFirmwareVersion() {
        return m_transmitterInfo.getCgmProcessorFirmwareVersion();
    }

    public String getBleRadioFirmwareVersion() {
        return m_transmitterInfo.getBleRadioFirmwareVersion();
    }

    public int getHardwareVersion() {
        return m_transmitterInfo.getHardwareVersion();
    }

    public String getBleSoftDeviceVersion() {
        return m_transmitterInfo.getBleSoftDeviceVersion();
    }

    public int getNordicAsicHwId() {
        return m_transmitterInfo.getNordicAsicHwId();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DexTransmitterInfo that = (DexTransmitterInfo) o;

        // Two views of null records are equal, and hashCode maps null to 0 so it stays consistent
        // with this.
        return m_transmitterInfo != null ? m_transmitterInfo.equals(that.m_transmitterInfo) : that.m_transmitterInfo == null;

    }

    @Override
    public int hashCode() {
        return m_transmitterInfo != null ? m_transmitterInfo.hashCode() : 0;
    }

    @Override
    public String toString() {
        // Prints the field directly, so unlike the getters it does not throw when the wrapped
        // record is null.
        return "TransmitterInfo{" +
                "m_transmitterInfo=" + m_transmitterInfo +
                '}';
    }

    /**
     * Static so it can read the argument's private field; a null argument throws
     * NullPointerException before TransmitterInfo.calculateEndOfLifeTime is reached.
     */
    public static SystemTime calculateEndOfLifeTime(DexTransmitterInfo transmitterInfo) {
        return TransmitterInfo.calculateEndOfLifeTime(transmitterInfo.m_transmitterInfo);
    }

    public TimeSpan getTransmitterRemainingTime() {
        return m_transmitterInfo.getTransmitterRemainingTime();
    }


    public static DexTransmitterInfo fromInternal(TransmitterInfo transmitterInfo) {
        DexTransmitterInfo result = new DexTransmitterInfo();
        // There is no null check here, so a null record fails only later, with a
        // NullPointerException from the first getter called.
        result.m_transmitterInfo = transmitterInfo;

        return result;
    }
}
