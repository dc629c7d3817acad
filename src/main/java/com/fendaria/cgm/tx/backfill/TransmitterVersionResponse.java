package com.fendaria.cgm.tx.backfill;

import java.nio.ByteBuffer;

public final class TransmitterVersionResponse
{
    private final int m_apiVersion;

    private final int m_maxRuntimeDays;

    private final int m_maxStorageTimeDays;

    private final String m_softwareNumber;

    private final int m_storageTimeDays;

    private final String m_transmitterVersion;

    /**
     * Expects exactly 19 bytes: response code, transmitter status, transmitter version (4),
     * software number (4), api version (1), storage time days (2), max runtime days (2), max
     * storage time days (2), then a little-endian CRC-16. Length and CRC are checked before
     * parsing, and either failure throws IllegalArgumentException.
     */
    public TransmitterVersionResponse(byte[] rawBytes)
    {
        ByteBuffer bufferIterator = AdvertisingResponse.createAndValidateBuffer(rawBytes, 19);

        bufferIterator.get(); // byte 00: response code
        bufferIterator.get(); // byte 01: transmitter status code
        m_transmitterVersion = FirmwareVersionResponse.getVersionString(bufferIterator); // bytes 02..05
        m_softwareNumber = String.valueOf(AdvertisingResponse.getUInt32(bufferIterator)); // bytes 06..09
        m_apiVersion = AdvertisingResponse.getUInt8(bufferIterator); // byte 10
        m_storageTimeDays = AdvertisingResponse.getUInt16(bufferIterator); // bytes 11..12
        m_maxRuntimeDays = AdvertisingResponse.getUInt16(bufferIterator); // bytes 13..14
        m_maxStorageTimeDays = AdvertisingResponse.getUInt16(bufferIterator); // bytes 15..16
        AdvertisingResponse.getUInt16(bufferIterator); // bytes 17..18: crc

        // verify the serial parse processed the entire message
        AdvertisingResponse.checkNoRemainingBuffer(bufferIterator);
    }

    public final int getApiVersion()
    {
        return m_apiVersion;
    }

    public final int getMaxRuntimeDays()
    {
        return m_maxRuntimeDays;
    }

    public final int getMaxStorageTimeDays()
    {
        return m_maxStorageTimeDays;
    }

    public final String getSoftwareNumber()
    {
        return m_softwareNumber;
    }

    public final int getStorageTimeDays()
    {
        return m_storageTimeDays;
    }

    public final String getTransmitterVersion()
    {
        return m_transmitterVersion;
    }
}
