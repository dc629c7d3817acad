package com.fendaria.cgm.tx.backfill;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public final class RequestBuilder
{
    /**
     * Each response opcode is its request plus one (for example 34 and 35), except for advertising
     * configuration, where 6 is answered by 28.
     */
    public static final byte OPCODE_ADVERTISING_CONFIGURATION_REQUEST = 6;
    public static final byte OPCODE_ADVERTISING_CONFIGURATION_RESPONSE = 28;
    public static final byte OPCODE_APP_LEVEL_KEY_ACCEPTED = 16;
    public static final byte OPCODE_BATTERY_STATUS_REQUEST = 34; // 0x22
    public static final byte OPCODE_BATTERY_STATUS_RESPONSE = 35; // 0x23
    public static final byte OPCODE_CALIBRATION_REQUEST = 52; // 0x34
    public static final byte OPCODE_CALIBRATION_RESPONSE = 53; // 0x35
    public static final byte OPCODE_CAL_BOUNDS_REQUEST = 50;
    public static final byte OPCODE_CAL_BOUNDS_RESPONSE = 51;
    public static final byte OPCODE_CHANGE_TO_NEW_APP_LEVEL_KEY = 15;
    public static final byte OPCODE_DATA_STREAM_REQUEST = 80;
    public static final byte OPCODE_DATA_STREAM_RESPONSE = 81; // 0x51
    public static final byte OPCODE_DISCONNECT_REQUEST = 9;
    public static final byte OPCODE_EGV_REQUEST = 48;
    public static final byte OPCODE_EGV_RESPONSE = 49;
    public static final byte OPCODE_FIRMWARE_VERSION_REQUEST = 32; // 0x20
    public static final byte OPCODE_FIRMWARE_VERSION_RESPONSE = 33; // 0x21
    public static final byte OPCODE_START_SENSOR_SESSION_REQUEST = 38; // 0x26
    public static final byte OPCODE_START_SENSOR_SESSION_RESPONSE = 39; // 0x27
    public static final byte OPCODE_STOP_SENSOR_SESSION_REQUEST = 40;
    public static final byte OPCODE_STOP_SENSOR_SESSION_RESPONSE = 41; // 0x29
    public static final byte OPCODE_TRANSMITTER_VERSION_EXTENDED_REQUEST = 82; // 0x52
    public static final byte OPCODE_TRANSMITTER_VERSION_EXTENDED_RESPONSE = 83; // 0x53
    public static final byte OPCODE_TRANSMITTER_VERSION_REQUEST = 74; // 0x4a
    public static final byte OPCODE_TRANSMITTER_VERSION_RESPONSE = 75; // 0x4b
    public static final byte OPCODE_TX_TIME_AND_SESSION_SIGNATURE_REQUEST = 36; // 0x24
    public static final byte OPCODE_TX_TIME_AND_SESSION_SIGNATURE_RESPONSE = 37; // 0x25
    /**
     * Stored as signed bytes, so -127 is 0x81 and -125 is 0x83 on the wire.
     */
    public static final byte TRANSMITTER_STATUS_BATTERY_LOW = (byte) -127;
    public static final byte TRANSMITTER_STATUS_SUCCESS = (byte) 0;
    public static final byte TRANSMITTER_STATUS_UNRECOVERABLE_ERROR = (byte) -125;

    private static final byte DATA_STREAM_FILTER_TYPE_IN_RANGE_INCLUSIVE = 2;

    // The disconnect message is a single byte
    private static byte[] DISCONNECT_REQUEST_BYTES;

    private static final byte DATA_STREAM_TYPE_EGV_BACKFILL = 5;

    /**
     * Built on first use and then shared. Every call returns the same array, so a caller that
     * writes to it alters every later request.
     */
    private static byte[] BATTERY_STATUS_REQUEST_BYTES;
    private static byte[] CAL_BOUNDS_REQUEST_BYTES;
    private static byte[] EGV_REQUEST_BYTES;
    private static byte[] FIRMWARE_VERSION_REQUEST_BYTES;

    private static byte[] TRANSMITTER_VERSION_EXTENDED_REQUEST_BYTES;

    private static byte[] TRANSMITTER_VERSION_REQUEST_BYTES;

    private static byte[] TX_TIME_AND_SESSION_SIGNATURE_REQUEST_BYTES;

    static
    {
        DISCONNECT_REQUEST_BYTES = new byte[]{RequestBuilder.OPCODE_DISCONNECT_REQUEST};
    }

    // Unused
    private RequestBuilder() {}

    /**
     * The buffer is zero-filled, so any byte not written stays 0; multi-byte puts are
     * little-endian.
     */
    private static ByteBuffer allocateBuffer(int length)
    {
        return ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * Covers every byte except the last two, then writes the CRC little-endian into those two. For
     * a 3-byte request that is the opcode at byte 0 and the CRC at bytes 1-2.
     */
    private static void calculateAndInsertCrc(ByteBuffer buffer)
    {
        // calculate the crc on the body of the request
        int crc = CrcCalculator.calculate(buffer, buffer.limit() - 2);

        // set the iterator to point to the crc field (last 2 bytes of entire message)
        ((Buffer) buffer).position(buffer.limit() - 2);

        // insert the crc based on the value just calculated
        buffer.putShort((short)crc);
    }

    /**
     * Produces 5 bytes with no CRC. Each interval keeps only its low 16 bits, so 70000 is sent as
     * 4464.
     */
    public static byte[] createAdvertisingConfigRequest(int advInterval, int gattInterval)
    {
        ByteBuffer buffer = allocateBuffer(5);

        // Request code
        buffer.put(RequestBuilder.OPCODE_ADVERTISING_CONFIGURATION_REQUEST);

        // Advertising interval
        buffer.putShort((short)advInterval);

        // GATT rcv interval
        buffer.putShort((short)gattInterval);

        return buffer.array();
    }

    /**
     * Both times keep only their low 32 bits.
     */
    public static byte[] createBackfillStreamRequest(long sessionLocalTimeStart, long sessionLocalTimeStop)
    {
        // request code is 1 byte
        // type of stream is 1 byte
        // filter type and filter fill are 1 byte each = 2 bytes
        // payload is 2 uint32s = 8 bytes
        // reserved space is 6 bytes
        // CRC16 is 2 bytes
        // Total length = 1 + 1 + 2 + 8 + 6 + 2 = 20 bytes
        ByteBuffer buffer = allocateBuffer(20);

        // byte 0: The command opcode
        buffer.put(RequestBuilder.OPCODE_DATA_STREAM_REQUEST);

        // byte 1: type of stream (just need the EGV backfill stream)
        buffer.put(RequestBuilder.DATA_STREAM_TYPE_EGV_BACKFILL);

        // byte 2: filter type of stream (bounds inclusive)
        buffer.put(RequestBuilder.DATA_STREAM_FILTER_TYPE_IN_RANGE_INCLUSIVE);

        // byte 3: filter fill (reserved space for future filters)
        buffer.put((byte)0);

        // bytes 4-11: filter payload start, stop
        buffer.putInt((int)sessionLocalTimeStart);
        buffer.putInt((int)sessionLocalTimeStop);

        // 6 bytes of reserved space for future use
        buffer.put(new byte[6]);

        // This must come after every field write, because the CRC covers bytes 0-17 and fills
        // bytes 18-19.
        calculateAndInsertCrc(buffer);

        return buffer.array();
    }

    public static byte[] createCalBoundsRequest()
    {
        if (CAL_BOUNDS_REQUEST_BYTES == null)
        {
            ByteBuffer buffer = allocateBuffer(3);
            buffer.put(RequestBuilder.OPCODE_CAL_BOUNDS_REQUEST);

            calculateAndInsertCrc(buffer);

            CAL_BOUNDS_REQUEST_BYTES = buffer.array();
        }

        return CAL_BOUNDS_REQUEST_BYTES;
    }

    /**
     * Produces 9 bytes: opcode (1), glucose (2), timestamp (4), CRC (2). Glucose keeps its low 16
     * bits and the timestamp its low 32 bits.
     */
    public static byte[] createCalibrationRequest(long timestamp, int glucoseValue)
    {
        ByteBuffer buffer = allocateBuffer(9);

        // byte 0: The command opcode
        buffer.put(RequestBuilder.OPCODE_CALIBRATION_REQUEST);

        // bytes 1-2: Glucose value (uint16 little endian)
        buffer.putShort((short)glucoseValue);

        // bytes 3-6: Glucose reading timestamp (uint32 little endian)
        buffer.putInt((int)timestamp);

        calculateAndInsertCrc(buffer);

        return buffer.array();
    }

    /**
     * Produces 17 bytes: the opcode followed by up to 16 key bytes. A shorter key leaves zero
     * padding, and a longer one throws BufferOverflowException. Characters outside ASCII become
     * '?'.
     */
    public static byte[] createChangeToNewAppLevelKeyRequest(String appLevelKey)
    {
        byte[] appLevelKeyBytes = appLevelKey.getBytes(StandardCharsets.US_ASCII);

        ByteBuffer buffer = allocateBuffer(17);
        buffer.put(RequestBuilder.OPCODE_CHANGE_TO_NEW_APP_LEVEL_KEY);
        buffer.put(appLevelKeyBytes);

        // no CRC is sent with this command
        return buffer.array();
    }

    /**
     * A single opcode byte with no CRC, shared across all calls.
     */
    public static byte[] createDisconnectRequest()
    {
        return RequestBuilder.DISCONNECT_REQUEST_BYTES;
    }

    public static byte[] createEgvRequest()
    {
        if (EGV_REQUEST_BYTES == null)
        {
            ByteBuffer buffer = allocateBuffer(3);
            buffer.put(RequestBuilder.OPCODE_EGV_REQUEST);

            calculateAndInsertCrc(buffer);

            EGV_REQUEST_BYTES = buffer.array();
        }

        return EGV_REQUEST_BYTES;
    }

    public static byte[] createFirmwareVersionRequest()
    {
        if (FIRMWARE_VERSION_REQUEST_BYTES == null)
        {
            ByteBuffer buffer = allocateBuffer(3);
            buffer.put(RequestBuilder.OPCODE_FIRMWARE_VERSION_REQUEST);

            calculateAndInsertCrc(buffer);

            FIRMWARE_VERSION_REQUEST_BYTES = buffer.array();
        }

        return FIRMWARE_VERSION_REQUEST_BYTES;
    }

    /**
     * Produces 11 bytes: opcode, time (4), additional data (4), CRC (2). Both values keep their
     * low 32 bits.
     */
    public static byte[] createStartSensorSessionRequest(long localTime, long additionalData)
    {
        // START SENSOR SESSION
        // Request code is 1 byte, timestamp is 4 bytes, additional data is 4 bytes, CRC16 is 2 bytes
        // Total length = 1 + 4 + 4 + 2 = 11 bytes
        ByteBuffer buffer = allocateBuffer(11);

        // byte 0: The command opcode
        buffer.put(RequestBuilder.OPCODE_START_SENSOR_SESSION_REQUEST);

        // byte 1-4: Transmitter local timestamp (uint32 little endian)
        buffer.putInt((int)localTime);

        // byte 5-8: additional data (uint32 little endian)
        buffer.putInt((int)additionalData);

        calculateAndInsertCrc(buffer);

        return buffer.array();
    }

    /**
     * Produces 7 bytes: opcode, time (4), CRC (2). The time keeps its low 32 bits.
     */
    public static byte[] createStopSensorSessionRequest(long localTime)
    {
        // STOP SENSOR SESSION
        // Request code is 1 byte, transmitter time long (uint32) is 4 bytes, CRC16 is 2 bytes
        // Total length = 1 + 4 + 2 = 7 bytes
        ByteBuffer buffer = allocateBuffer(7);

        // byte 0: The command opcode
        buffer.put(RequestBuilder.OPCODE_STOP_SENSOR_SESSION_REQUEST);

        // byte 1-4: Session Stop timestamp (uint32 little endian)
        buffer.putInt((int)localTime);

        calculateAndInsertCrc(buffer);

        return buffer.array();
    }

    public static byte[] createTransmitterVersionExtendedRequest()
    {
        if (TRANSMITTER_VERSION_EXTENDED_REQUEST_BYTES == null)
        {
            ByteBuffer buffer = allocateBuffer(3);
            buffer.put(RequestBuilder.OPCODE_TRANSMITTER_VERSION_EXTENDED_REQUEST);

            calculateAndInsertCrc(buffer);

            TRANSMITTER_VERSION_EXTENDED_REQUEST_BYTES = buffer.array();
        }

        return TRANSMITTER_VERSION_EXTENDED_REQUEST_BYTES;
    }

    public static byte[] createTransmitterVersionRequest()
    {
        if (TRANSMITTER_VERSION_REQUEST_BYTES == null)
        {
            ByteBuffer buffer = allocateBuffer(3);
            buffer.put(RequestBuilder.OPCODE_TRANSMITTER_VERSION_REQUEST);

            calculateAndInsertCrc(buffer);

            TRANSMITTER_VERSION_REQUEST_BYTES = buffer.array();
        }

        return TRANSMITTER_VERSION_REQUEST_BYTES;
    }

    public static byte[] createTxBatteryStatusRequest()
    {
        if (BATTERY_STATUS_REQUEST_BYTES == null)
        {
            ByteBuffer buffer = allocateBuffer(3);
            buffer.put(RequestBuilder.OPCODE_BATTERY_STATUS_REQUEST);

            calculateAndInsertCrc(buffer);

            BATTERY_STATUS_REQUEST_BYTES = buffer.array();
        }

        return BATTERY_STATUS_REQUEST_BYTES;
    }

    public static byte[] createTxTimeAndSessionSignatureRequest()
    {
        if (TX_TIME_AND_SESSION_SIGNATURE_REQUEST_BYTES == null)
        {
            ByteBuffer buffer = allocateBuffer(3);
            buffer.put(RequestBuilder.OPCODE_TX_TIME_AND_SESSION_SIGNATURE_REQUEST);

            calculateAndInsertCrc(buffer);

            TX_TIME_AND_SESSION_SIGNATURE_REQUEST_BYTES = buffer.array();
        }

        return TX_TIME_AND_SESSION_SIGNATURE_REQUEST_BYTES;
    }

    /**
     * An empty array throws ArrayIndexOutOfBoundsException.
     */
    public static byte getResponseCode(byte[] responseArray)
    {
        return responseArray[0];
    }

    public static boolean isTransmitterLowBattery(byte transmitterStatusCode)
    {
        return RequestBuilder.TRANSMITTER_STATUS_BATTERY_LOW == transmitterStatusCode;
    }

    /**
     * Any status other than success or battery-low counts here, not only -125.
     */
    public static boolean isUnrecoverableError(byte transmitterStatusCode)
    {
        return transmitterStatusCode != RequestBuilder.TRANSMITTER_STATUS_SUCCESS && RequestBuilder.TRANSMITTER_STATUS_BATTERY_LOW != transmitterStatusCode;
    }
}
