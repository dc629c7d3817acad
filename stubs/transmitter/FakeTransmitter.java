/*
 * Stands in for the CGM transmitter, a Bluetooth LE device that cannot be had here. Under
 * Robolectric it plays the far end of the app's own GATT code: it advertises to the app's LE scan,
 * serves its GATT service to the app's BluetoothGatt and answers the requests RequestBuilder builds
 * with the responses the app's parsers read. It reaches Robolectric's Bluetooth shadows by
 * reflection, because this source root is compiled without Robolectric on the class path.
 */
package transmitter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.fendaria.cgm.tx.backfill.AdvertisingResponse;
import com.fendaria.cgm.tx.backfill.CalibrationResponse;
import com.fendaria.cgm.tx.backfill.CrcCalculator;
import com.fendaria.cgm.tx.backfill.RequestBuilder;
import com.fendaria.cgm.tx.backfill.StartSessionResponse;
import com.fendaria.cgm.tx.backfill.StopSessionResponse;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * One transmitter. A test gives it its ID, its clock, its readings, its calibration bounds and its
 * versions, calls install() once the app runs, then advertise() for each connection it allows and
 * idles the main looper. Everything it sends reaches the app on the main looper, as a device's
 * answers would arrive later, never inside the app's own call.
 */
public final class FakeTransmitter
{
    private static final UUID SERVICE = UUID.fromString("3b7f0000-0c4d-4e8a-a6f1-5d2c9e81b0a7");
    private static final UUID AUTHENTICATION = UUID.fromString("3b7f0001-0c4d-4e8a-a6f1-5d2c9e81b0a7");
    private static final UUID CONTROL_POINT = UUID.fromString("3b7f0002-0c4d-4e8a-a6f1-5d2c9e81b0a7");
    private static final UUID BACKFILL = UUID.fromString("3b7f0003-0c4d-4e8a-a6f1-5d2c9e81b0a7");
    private static final UUID CLIENT_CONFIGURATION = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final long NO_SESSION = 0xFFFFFFFFL;

    private final Context m_context;
    private final String m_id;
    private final String m_address;
    private final BluetoothGattService m_service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic m_authentication = characteristic(AUTHENTICATION,
            BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE);
    private final BluetoothGattCharacteristic m_controlPoint = characteristic(CONTROL_POINT,
            BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_INDICATE);
    private final BluetoothGattCharacteristic m_backfill = characteristic(BACKFILL, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
    private final List<long[]> m_readings = new ArrayList<>();
    private final List<byte[]> m_requests = new ArrayList<>();
    private final SecureRandom m_random = new SecureRandom();

    private String m_key;
    private byte[] m_challenge;
    private long m_time = 0;
    private long m_sessionStart = NO_SESSION;
    private byte m_status = RequestBuilder.TRANSMITTER_STATUS_SUCCESS;
    private int m_hardwareId = 2;
    private int[] m_calBounds = new int[7];
    private String m_version = "1.0.0.1";
    private String m_firmware = "1.0.0.1";
    private int m_maxRuntimeDays = 112;
    private int m_sessionDays = 10;

    private Handler m_handler;
    private BluetoothDevice m_device;
    private Link m_link;
    private boolean m_isAdvertising = false;
    private boolean m_isBondAnnounced = false;

    public FakeTransmitter(Context context, String transmitterId, String address)
    {
        m_context = context;
        m_id = transmitterId;
        m_address = address;
        m_key = (transmitterId + "0000000000000000").substring(0, 16);
        m_service.addCharacteristic(m_authentication);
        m_service.addCharacteristic(m_controlPoint);
        m_service.addCharacteristic(m_backfill);
    }

    private static BluetoothGattCharacteristic characteristic(UUID uuid, int properties)
    {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIGURATION,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        return characteristic;
    }

    // ---------------------------------------------------------------------------------------------
    // What a test sets and reads

    /** The transmitter's clock: seconds since it was activated. */
    public void setTransmitterTime(long seconds) { m_time = seconds; }

    /** The session's start in transmitter time; a start command sets it too. */
    public void setSessionStart(long transmitterTime) { m_sessionStart = transmitterTime; }

    /** One reading, in time order; it gets the next sequence number (from 1). */
    public void addReading(long transmitterTime, int egv, int algorithmState, double rate)
    {
        m_readings.add(new long[] { transmitterTime, egv, algorithmState, Math.round(rate * 10) });
    }

    public void setCalBounds(int bgWeight, int error1, int error0, int min, int max, int lastBloodGlucose, long lastCalibrationTime)
    {
        m_calBounds = new int[] { bgWeight, error1, error0, min, max, lastBloodGlucose, (int) lastCalibrationTime };
    }

    /** Versions as "a.b.c.d". */
    public void setVersions(String transmitterVersion, String firmwareVersion, int maxRuntimeDays, int sessionDays)
    {
        m_version = transmitterVersion;
        m_firmware = firmwareVersion;
        m_maxRuntimeDays = maxRuntimeDays;
        m_sessionDays = sessionDays;
    }

    /** The status every answer carries (RequestBuilder.TRANSMITTER_STATUS_*). */
    public void setStatus(byte status) { m_status = status; }

    /** The advertised hardware id; the app works with 2 and up. */
    public void setHardwareId(int hardwareId) { m_hardwareId = hardwareId; }

    /** The key the transmitter holds now. */
    public String getKey() { return m_key; }

    public long getSessionStart() { return m_sessionStart; }

    /** Every control point request received, in order. */
    public List<byte[]> getRequests() { return m_requests; }

    // ---------------------------------------------------------------------------------------------
    // The protocol

    static byte[] hash(String key, byte[] data)
    {
        try
        {
            Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
            aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.US_ASCII), 16), "AES"));
            byte[] block = Arrays.copyOf(data, 16);
            System.arraycopy(data, 0, block, 8, 8);
            return Arrays.copyOf(aes.doFinal(block), 8);
        }
        catch (Exception error)
        {
            throw new IllegalStateException(error);
        }
    }

    /** Fields as (size in bytes, value) pairs; the message gets the CRC-16 in its last 2 bytes. */
    private static byte[] message(long... fields)
    {
        int size = 2;
        for (int i = 0; i < fields.length; i += 2) { size += (int) fields[i]; }
        ByteBuffer buffer = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < fields.length; i += 2)
        {
            if (fields[i] == 1) { buffer.put((byte) fields[i + 1]); }
            else if (fields[i] == 2) { buffer.putShort((short) fields[i + 1]); }
            else { buffer.putInt((int) fields[i + 1]); }
        }
        buffer.putShort(size - 2, (short) CrcCalculator.calculate(buffer, size - 2));
        return buffer.array();
    }

    /** "a.b.c.d" as 4 bytes, read little-endian as one field. */
    private static long version(String version)
    {
        String[] parts = version.split("\\.");
        long result = 0;
        for (int i = 3; i >= 0; --i) { result = (result << 8) | Integer.parseInt(parts[i]); }
        return result;
    }

    /**
     * A write to the authentication characteristic; returns what the app reads back: to a token
     * (opcode 1) the token's hash and a challenge, to the challenge's hash (opcode 4) whether it
     * matches.
     */
    byte[] authenticate(byte[] request)
    {
        byte[] body = Arrays.copyOfRange(request, 1, request.length);
        if (request[0] == 1)
        {
            m_challenge = new byte[8];
            m_random.nextBytes(m_challenge);
            byte[] answer = new byte[17];
            answer[0] = 3;
            System.arraycopy(hash(m_key, body), 0, answer, 1, 8);
            System.arraycopy(m_challenge, 0, answer, 9, 8);
            return answer;
        }
        boolean isAccepted = m_challenge != null && Arrays.equals(hash(m_key, m_challenge), body);
        return new byte[] { 5, 4, (byte) (isAccepted ? 1 : 0) };
    }

    /**
     * A write to the control point; returns the answers. The last goes on the control point, any
     * before it are data stream packets for the backfill characteristic. No answer means the
     * request was the disconnect.
     */
    List<byte[]> control(byte[] request)
    {
        m_requests.add(request);
        ByteBuffer in = ByteBuffer.wrap(request).order(ByteOrder.LITTLE_ENDIAN);
        List<byte[]> answers = new ArrayList<>();
        long[] latest = m_readings.isEmpty() ? new long[4] : m_readings.get(m_readings.size() - 1);
        switch (request[0])
        {
            case RequestBuilder.OPCODE_ADVERTISING_CONFIGURATION_REQUEST:
                answers.add(new byte[] { RequestBuilder.OPCODE_ADVERTISING_CONFIGURATION_RESPONSE, AdvertisingResponse.EXPECTED_ADVERTISING_RESPONSE, 1 });
                break;
            case RequestBuilder.OPCODE_CHANGE_TO_NEW_APP_LEVEL_KEY:
                m_key = new String(request, 1, 16, StandardCharsets.US_ASCII).replace("\0", "");
                answers.add(new byte[] { RequestBuilder.OPCODE_APP_LEVEL_KEY_ACCEPTED, RequestBuilder.OPCODE_CHANGE_TO_NEW_APP_LEVEL_KEY, 1 });
                break;
            case RequestBuilder.OPCODE_TX_TIME_AND_SESSION_SIGNATURE_REQUEST:
                answers.add(message(1, RequestBuilder.OPCODE_TX_TIME_AND_SESSION_SIGNATURE_RESPONSE, 1, m_status, 4, m_time, 4, m_sessionStart));
                break;
            case RequestBuilder.OPCODE_TRANSMITTER_VERSION_REQUEST:
                answers.add(message(1, RequestBuilder.OPCODE_TRANSMITTER_VERSION_RESPONSE, 1, m_status, 4, version(m_version), 4, 10000, 1, 1, 2, 30, 2, m_maxRuntimeDays, 2, 30));
                break;
            case RequestBuilder.OPCODE_TRANSMITTER_VERSION_EXTENDED_REQUEST:
                answers.add(message(1, RequestBuilder.OPCODE_TRANSMITTER_VERSION_EXTENDED_RESPONSE, 1, m_status, 2, m_sessionDays, 4, 0));
                break;
            case RequestBuilder.OPCODE_FIRMWARE_VERSION_REQUEST:
                answers.add(message(1, RequestBuilder.OPCODE_FIRMWARE_VERSION_RESPONSE, 1, m_status, 4, version(m_firmware), 4, version(m_firmware), 1, m_hardwareId, 4, version(m_firmware), 2, 0));
                break;
            case RequestBuilder.OPCODE_START_SENSOR_SESSION_REQUEST:
                answers.add(message(1, RequestBuilder.OPCODE_START_SENSOR_SESSION_RESPONSE, 1, m_status, 1,
                        m_sessionStart == NO_SESSION ? StartSessionResponse.SessionStarted : StartSessionResponse.SessionAlreadyRunning));
                if (m_sessionStart == NO_SESSION) { m_sessionStart = in.getInt(1) & NO_SESSION; }
                break;
            case RequestBuilder.OPCODE_STOP_SENSOR_SESSION_REQUEST:
                answers.add(message(1, RequestBuilder.OPCODE_STOP_SENSOR_SESSION_RESPONSE, 1, m_status, 1,
                        m_sessionStart == NO_SESSION ? StopSessionResponse.NoSessionRunning : StopSessionResponse.SessionStopped, 4, in.getInt(1)));
                m_sessionStart = NO_SESSION;
                break;
            case RequestBuilder.OPCODE_CALIBRATION_REQUEST:
                answers.add(message(1, RequestBuilder.OPCODE_CALIBRATION_RESPONSE, 1, m_status, 1,
                        m_sessionStart == NO_SESSION ? CalibrationResponse.NotInSession : CalibrationResponse.CalibrationSuccess));
                break;
            case RequestBuilder.OPCODE_EGV_REQUEST:
                answers.add(message(1, RequestBuilder.OPCODE_EGV_RESPONSE, 1, m_status, 4, m_readings.size(), 4, latest[0], 2, latest[1], 1, latest[2], 1, latest[3]));
                break;
            case RequestBuilder.OPCODE_CAL_BOUNDS_REQUEST:
                answers.add(message(1, RequestBuilder.OPCODE_CAL_BOUNDS_RESPONSE, 1, m_status, 1, m_calBounds[0], 2, m_calBounds[1], 2, m_calBounds[2], 2, m_calBounds[3],
                        2, m_calBounds[4], 2, m_calBounds[5], 4, m_calBounds[6]));
                break;
            case RequestBuilder.OPCODE_DATA_STREAM_REQUEST:
                answers.addAll(stream(in.getInt(4) & NO_SESSION, in.getInt(8) & NO_SESSION));
                break;
            case RequestBuilder.OPCODE_BATTERY_STATUS_REQUEST:
                answers.add(message(1, RequestBuilder.OPCODE_BATTERY_STATUS_RESPONSE, 1, m_status, 2, 3000));
                break;
            default:
                break;
        }
        return answers;
    }

    /**
     * The readings from start to stop as a data stream: their first sequence number (4), then 8
     * bytes each, cut into packets of 2 header bytes (stream 1, packet number from 1) and up to 18
     * data bytes; last the answer with the CRC-16 over all packets.
     */
    private List<byte[]> stream(long start, long stop)
    {
        ByteBuffer data = ByteBuffer.allocate(4 + 8 * m_readings.size()).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < m_readings.size(); ++i)
        {
            long[] reading = m_readings.get(i);
            if (reading[0] < start || reading[0] > stop) { continue; }
            if (data.position() == 0) { data.putInt(i + 1); }
            data.putInt((int) reading[0]).putShort((short) reading[1]).put((byte) reading[2]).put((byte) reading[3]);
        }
        List<byte[]> packets = new ArrayList<>();
        int crc = 0;
        for (int offset = 0, number = 1; offset < data.position(); offset += 18, ++number)
        {
            int length = Math.min(18, data.position() - offset);
            ByteBuffer packet = ByteBuffer.allocate(2 + length).order(ByteOrder.LITTLE_ENDIAN);
            packet.putShort((short) ((1 << 14) | number)).put(data.array(), offset, length);
            crc = CrcCalculator.calculate(packet, packet.capacity(), crc);
            packets.add(packet.array());
        }
        packets.add(message(1, RequestBuilder.OPCODE_DATA_STREAM_RESPONSE, 1, m_status, 2, crc));
        return packets;
    }

    // ---------------------------------------------------------------------------------------------
    // The radio, over Robolectric's shadows

    private static Object shadowOf(Object instance) throws ReflectiveOperationException
    {
        return Class.forName("org.robolectric.shadow.api.Shadow").getMethod("extract", Object.class).invoke(null, instance);
    }

    private static Object call(Object target, String name, Object... arguments) throws ReflectiveOperationException
    {
        for (Method method : target.getClass().getMethods())
        {
            if (method.getName().equals(name) && method.getParameterCount() == arguments.length)
            {
                return method.invoke(target, arguments);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * Turns the phone's Bluetooth on (announced as the system does) and takes every GATT
     * connection the app opens to this transmitter's address.
     */
    public void install() throws ReflectiveOperationException
    {
        m_handler = new Handler(Looper.getMainLooper());
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        m_device = adapter.getRemoteDevice(m_address);
        Object device = shadowOf(m_device);
        call(device, "setCreatedBond", true);
        Class<?> interceptor = Class.forName("org.robolectric.shadows.ShadowBluetoothDevice$BluetoothGattConnectionInterceptor");
        call(device, "setGattConnectionInterceptor", Proxy.newProxyInstance(interceptor.getClassLoader(), new Class<?>[] { interceptor },
                (proxy, method, arguments) -> method.getDeclaringClass() == Object.class
                        ? method.invoke(this, arguments) : attach((BluetoothGatt) arguments[0])));
        adapter.enable();
        m_context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
    }

    /**
     * The transmitter wakes up: the app's running LE scans see its advertisement, and a connection
     * the app has been waiting for goes through. It keeps advertising until one does.
     */
    public void advertise() throws ReflectiveOperationException
    {
        m_isAdvertising = true;
        byte[] name = ("Fendaria" + m_id.substring(m_id.length() - 2)).getBytes(StandardCharsets.US_ASCII);
        ByteBuffer advertisement = ByteBuffer.allocate(3 + 2 + name.length + 5);
        advertisement.put(new byte[] { 2, 0x01, 0x06, (byte) (name.length + 1), 0x09 }).put(name);
        advertisement.put(new byte[] { 4, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) m_hardwareId });
        ScanResult result = new ScanResult(m_device, ScanRecord.parseFromBytes(advertisement.array()), -60, SystemClock.elapsedRealtimeNanos());
        Object scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        for (Object callback : (Iterable<?>) call(scanner, "getScanCallbacks"))
        {
            m_handler.post(() -> ((ScanCallback) callback).onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result));
        }
        if (m_link != null && m_link.m_isPending)
        {
            m_link.connect();
        }
    }

    private Object attach(BluetoothGatt gatt) throws ReflectiveOperationException
    {
        Object shadow = shadowOf(gatt);
        m_link = new Link(gatt, shadow, (BluetoothGattCallback) call(shadow, "getGattCallback"));
        call(shadow, "setGattCallback", m_link);
        call(shadow, "addDiscoverableService", m_service);
        call(shadow, "allowCharacteristicNotification", m_controlPoint);
        call(shadow, "allowCharacteristicNotification", m_backfill);
        call(shadow, "notifyConnection", m_address);
        return null;
    }

    /**
     * Sits between one BluetoothGatt's shadow and the app's callback: it passes every callback on
     * later, on the main looper, and answers what the app writes.
     */
    private final class Link extends BluetoothGattCallback
    {
        private final BluetoothGatt m_gatt;
        private final Object m_shadow;
        private final BluetoothGattCallback m_app;
        private boolean m_isPending = false;

        Link(BluetoothGatt gatt, Object shadow, BluetoothGattCallback app)
        {
            m_gatt = gatt;
            m_shadow = shadow;
            m_app = app;
        }

        void connect()
        {
            m_isAdvertising = false;
            m_isPending = false;
            m_handler.post(() -> m_app.onConnectionStateChange(m_gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED));
        }

        private void send(BluetoothGattCharacteristic characteristic, byte[] value)
        {
            m_handler.post(() -> {
                characteristic.setValue(value);
                m_app.onCharacteristicChanged(m_gatt, characteristic, value);
            });
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
        {
            if (newState != BluetoothProfile.STATE_CONNECTED)
            {
                m_isPending = false;
                m_handler.post(() -> m_app.onConnectionStateChange(gatt, status, newState));
            }
            else if (m_isAdvertising && this == m_link)
            {
                connect();
            }
            else
            {
                m_isPending = true;
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status)
        {
            m_handler.post(() -> m_app.onServicesDiscovered(gatt, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
        {
            m_handler.post(() -> m_app.onDescriptorWrite(gatt, descriptor, status));
        }

        /** Once the app has read the authentication result, a bond it asked for is announced. */
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
        {
            m_handler.post(() -> m_app.onCharacteristicRead(gatt, characteristic, status));
            m_handler.post(() -> {
                if (!m_isBondAnnounced && m_device.getBondState() == BluetoothDevice.BOND_BONDED)
                {
                    m_isBondAnnounced = true;
                    m_context.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                            .putExtra(BluetoothDevice.EXTRA_DEVICE, m_device)
                            .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
                }
            });
        }

        /** The answer to a read is in place before the app hears its write went through. */
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
        {
            byte[] request = characteristic.getValue().clone();
            if (characteristic == m_authentication)
            {
                characteristic.setValue(authenticate(request));
            }
            m_handler.post(() -> m_app.onCharacteristicWrite(gatt, characteristic, status));
            if (characteristic != m_controlPoint)
            {
                return;
            }
            List<byte[]> answers = control(request);
            if (answers.isEmpty())
            {
                m_handler.post(() -> {
                    try
                    {
                        call(m_shadow, "notifyDisconnection", m_address);
                    }
                    catch (ReflectiveOperationException error)
                    {
                        throw new IllegalStateException(error);
                    }
                });
                return;
            }
            for (int i = 0; i < answers.size(); ++i)
            {
                send(i == answers.size() - 1 ? m_controlPoint : m_backfill, answers.get(i));
            }
        }
    }
}
