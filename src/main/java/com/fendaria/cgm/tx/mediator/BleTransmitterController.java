package com.fendaria.cgm.tx.mediator;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.PowerManager;
import android.os.SystemClock;

import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.logging.AppLog;
import com.fendaria.cgm.time.RtcSyncTime;
import com.fendaria.cgm.time.SystemTime;

/** Controller for the BLE connection. */
public final class BleTransmitterController implements ConnectionCallback, TransmitterScanListener {

    /** Sync for mediator state. */
    private final Object m_lock = new Object();

    /** Android context to access BLE services */
    private final Context m_context;

    /** Bluetooth adapter used for scanning and connecting. */
    private final BluetoothAdapter m_ble;

    /** Provider of the transmitter connection. */
    private final ConnectionCriteriaProvider m_provider;

    /** Transmitter listener for backfill, errors and status. */
    private final BleEventListener m_listener;

    /**
     * Holds the wake lock when it is necessary to ensure the complete delays between connection attempts
     */
    private PowerManager.WakeLock m_wakeLock;

    /**
     * Scanner used to detect transmitter. Only set when not connected
     */
    private TransmitterScanner m_scanner;

    /** GATT Callbacks for our connection. */
    private GattCallbackHandler m_gattCallback;

    /** Connection used for 1 LE connection */
    private BluetoothGatt m_gatt;
    /**
     * Set by start() only when Bluetooth is enabled and cleared by stop(). Reconnect paths check
     * it, so callbacks arriving after stop() do not restart the link.
     */
    private boolean m_isControllerActive = false;

    /**
     * Construct a new transmitter controller.
     *
     * @param context application context
     * @param provider source of the transmitter info
     * @param listener consumer for backfill and events
     */
    public BleTransmitterController(final Context context,
                                   final ConnectionCriteriaProvider provider,
                                   final BleEventListener listener) {
        // The application context is kept so the controller does not hold a shorter-lived context
        // for its whole lifetime.
        m_context = context.getApplicationContext();
        m_provider = provider;
        m_listener = listener;

        BluetoothManager bm = (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
        m_ble = bm.getAdapter();

        PowerManager pm = (PowerManager)m_context.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running so the delay in waitForReceiverSlot completes
        // while the screen is off.
        m_wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "BLE.ScanDelay");
    }

    /* Close the gatt if necessary. */
    private void closeGatt() {
        // Calling this with no open GATT does nothing. The callback is cleared with the GATT, so
        // the two fields are either both set or both null.
        if (m_gatt != null) {
            AppLog.i("TransmitterBLE", "Closing GATT");
            m_gatt.close();
            m_gatt = null;
            m_gattCallback = null;
        }
    }

    /* Start Bluetooth connect. */
    private void connectNewGatt(TransmitterId transmitterId, BluetoothDevice device, boolean autoConnect) {
        // Any earlier GATT is closed first, so only one connection and one callback handler exist
        // at a time.
        closeGatt();

        AppLog.i("TransmitterBLE", "[out] connect: auto=" + autoConnect);

        m_gattCallback = new GattCallbackHandler(transmitterId, device.getAddress(), this);
        // Auto-connect is used only when reconnecting to a stored address; a device found by a
        // scan is connected directly.
        m_gatt = device.connectGatt(m_context, autoConnect, m_gattCallback);
    }

    /* Scanning for or reconnecting to transmitter. */
    private void scanOrReconnect() {
        ConnectCriteria source = m_provider.getConnection();
        String address = source.getDeviceAddress();
        // If the stored address fails the Bluetooth address format check, the transmitter is
        // scanned for by its id. Otherwise the known device is reconnected without a scan.
        if (!BluetoothAdapter.checkBluetoothAddress(address)) {
            m_scanner = new TransmitterScanner(m_ble, source.getTransmitterId(), this);
            m_scanner.start();
        } else {
            BluetoothDevice device = m_ble.getRemoteDevice(address);
            connectNewGatt(source.getTransmitterId(), device, true);
        }
        // Reported on both paths, with the address as the source returned it, even when it failed
        // the check.
        m_listener.evScanStart(source.getTransmitterId(), source.getDeviceAddress());
    }

    /* Wait around to free up a transmitter slot */
    private void waitForReceiverSlot() {
        // Held only for the sleep and always released in finally, even when the sleep is cut
        // short.
        m_wakeLock.acquire();
        try {
            long start = SystemClock.elapsedRealtime();
            try {
                // Waits three seconds before the next attempt. This blocks the caller while it
                // holds m_lock, since disconnected() calls it under the lock.
                Thread.sleep(3000);
            } catch (Throwable exception) {
                // An interrupted sleep closes the GATT, so disconnected() then goes to
                // scanOrReconnect instead of reusing the connection.
                closeGatt();
            }
            // Uses elapsedRealtime, which includes deep sleep, so the log shows the real delay.
            long slept = SystemClock.elapsedRealtime() - start;
            AppLog.i("TransmitterBLE", "Time spent in sleep(ms): " + slept);
        } finally {
            m_wakeLock.release();
        }
    }

    /** Bonding was removed on device. Reset. */
    public final void bondNone(final BluetoothDevice device) {
        synchronized (m_lock) {
            // Acts only on the device of the current GATT; bond removal for any other device is
            // ignored.
            if (m_gatt != null && device.equals(m_gatt.getDevice())) {
                AppLog.w("TransmitterBLE", "Bond for device was removed.  Restart BLE scan/connect");
                // Disconnect, close, then start a fresh scan or address reconnect. This path does
                // not check whether the controller is active.
                m_gatt.disconnect();
                closeGatt();
                scanOrReconnect();
            }
        }
    }

    /** Device is bonded. */
    public final void bonded(BluetoothDevice device) {
        synchronized (m_lock) {
            // Forwarded only for the current GATT's device; m_gattCallback is non-null whenever
            // m_gatt is.
            if (m_gatt != null && m_gatt.getDevice().equals(device)) {
                m_gattCallback.onDeviceBonded(device);
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public final ConnectSession connected(String serverAddress) {
        synchronized (m_lock) {
            ConnectCriteria source = m_provider.getConnection();
            // The session captures wall-clock and elapsed time at connect, plus the provider's
            // current command queue, backfill criteria and authentication keys.
            return new ConnectSession(new RtcSyncTime(SystemTime.getCurrentSystemTime(),
                    SystemClock.elapsedRealtime()), serverAddress, source.getTransmitterInfo(),
                    source.getCommandQueue(), source.getBackfillCriteria(),
                    source.getAppAuthenticationPrimaryKey(), source.getAppAuthenticationSecondaryKey(),
                    source.getAppAuthenticationTimestamp());
        }
    }
    /** {@inheritDoc} */
    @Override
    public final void disconnected(final ConnectSession session) {
        synchronized (m_lock) {
            if (session.isConnectSuccess()){
                m_listener.evConnectionSuccess(session);
                m_listener.evInterval();
            }else {
                m_listener.evConnectionError(session);

                // Disconnect happened on issues.  Close to make sure nothing hangs.
                closeGatt();
            }

            // The wait happens unless the session allows an immediate scan, and it runs before the
            // active check, so it also happens after stop().
            if (!session.isImmediateScanValid()) {
                waitForReceiverSlot();
            }

            // After stop(), the events above are still reported, but no reconnect or scan is
            // started.
            if (!m_isControllerActive) {
                return;
            }

            // A GATT left open after a successful session is reused via connect(). After an error
            // it was closed above, so a scan or address reconnect starts instead.
            if (m_gatt != null) {
                // Attempt to reconnect again immediately.
                m_gattCallback.reset();
                // The callback handler is reset before the same GATT reconnects.
                m_gatt.connect();

                m_listener.evScanStart(session.getTransmitterId(), session.getDeviceAddress());
            } else {
                scanOrReconnect();
            }
        }
    }

    /** Incompatible Dex transmitter was detected */
    @Override
    public final void scanDetectedIncompatible(final TransmitterId transmitterId, final BluetoothDevice device,
                                               final int uhid) {
        synchronized (m_lock) {
            m_listener.evScanIncompatibleTransmitter(transmitterId, device.getName(), device.getAddress(), uhid);
        }
    }

    /** Scan failed. */
    @Override
    public final void scanFailed(final String reason) {
        synchronized (m_lock) {
            m_listener.evScanError(reason);
        }
    }

    /** Scan found a transmitter to connect to. */
    @Override
    public final void scanResult(final TransmitterId transmitterId, final BluetoothDevice device) {
        synchronized (m_lock) {
            // The scanner is stopped on the first result; later results find it null and skip
            // this.
            if (m_scanner != null) {
                m_scanner.stop();
                m_scanner = null;
            }

            // A result that arrives after stop() is dropped without connecting.
            if (m_isControllerActive) {
                connectNewGatt(transmitterId, device, false);
            }
        }
    }

    /** Start running BLE. Will remain running until stopped. */
    public final void start() {
        synchronized (m_lock) {
            // With Bluetooth disabled nothing starts and the controller stays inactive, so later
            // disconnects do not reconnect.
            if (!m_ble.isEnabled()) {
                AppLog.i("TransmitterBLE", "Scan not started. Bluetooth is currently disabled");
            } else {
                m_listener.evCommunicationStart();
                scanOrReconnect();
                m_isControllerActive = true;
            }
        }
    }

    /** Stop BLE connection or scanning. */
    public final void stop() {
        synchronized (m_lock) {
            if (m_scanner != null) {
                m_scanner.stop();
                m_scanner = null;
            }

            // Releases both the scanner and the GATT, and clears the active flag under the same
            // lock, so no pending callback can reconnect.
            closeGatt();

            m_listener.evCommunicationEnd();
            m_isControllerActive = false;
        }
    }
}
