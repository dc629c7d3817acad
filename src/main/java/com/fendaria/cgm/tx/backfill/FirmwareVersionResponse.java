package com.fendaria.cgm.tx.backfill;

import java.nio.ByteBuffer;

public final class FirmwareVersionResponse
{
    private final String m_bleRadioFirmwareVersion;

    private final String m_bleSoftDeviceVersion;

    private final String m_cgmProcessorFirmwareVersion;

    private final int m_hardwareVersion;

    private final int m_nordicAsicHwId;

    /**
     * Expects exactly 19 bytes: response code, transmitter status, CGM processor firmware version
     * (4), BLE radio firmware version (4), hardware version (1), BLE soft device version (4), chip
     * hardware id (2), then a little-endian CRC-16. Length and CRC are checked before parsing, and
     * either failure throws IllegalArgumentException.
     */
    public FirmwareVersionResponse(byte[] rawBytes)
    {
        ByteBuffer bufferIterator = AdvertisingResponse.createAndValidateBuffer(rawBytes, 19);

        bufferIterator.get(); // byte 00: response code
        bufferIterator.get(); // byte 01: transmitter status code
        m_cgmProcessorFirmwareVersion = getVersionString(bufferIterator); // bytes 02..05
        m_bleRadioFirmwareVersion = getVersionString(bufferIterator); // bytes 06..09
        m_hardwareVersion = AdvertisingResponse.getUInt8(bufferIterator); // byte 10
        m_bleSoftDeviceVersion = getVersionString(bufferIterator); // bytes 11..14
        m_nordicAsicHwId = AdvertisingResponse.getUInt16(bufferIterator); // bytes 15..16
        AdvertisingResponse.getUInt16(bufferIterator); // bytes 17..18: crc

        // verify the serial parse processed the entire message
        AdvertisingResponse.checkNoRemainingBuffer(bufferIterator);
    }

    /**
     * Reads 4 unsigned bytes as a dotted version, so 01 06 05 19 gives "1.6.5.25".
     */
    static String getVersionString(ByteBuffer bufferIterator)
    {
        return AdvertisingResponse.getUInt8(bufferIterator) + "." + AdvertisingResponse.getUInt8(bufferIterator) + "."
                + AdvertisingResponse.getUInt8(bufferIterator) + "." + AdvertisingResponse.getUInt8(bufferIterator);
    }

    public final String getBleRadioFirmwareVersion()
    {
        return m_bleRadioFirmwareVersion;
    }

    public final String getBleSoftDeviceVersion()
    {
        return m_bleSoftDeviceVersion;
    }

    public final String getCgmProcessorFirmwareVersion()
    {
        return m_cgmProcessorFirmwareVersion;
    }

    public final int getHardwareVersion()
    {
        return m_hardwareVersion;
    }

    public final int getNordicAsicHwId()
    {
        return m_nordicAsicHwId;
    }
}
