/*
 * Connects Android Bluetooth broadcasts and the connection controller to the app's communication
 * callbacks. The constructor builds the controller with a supplier that reads the current criteria
 * provider on each call. It also registers this object for radio-state and bond-state broadcasts,
 * which teardown later unregisters. Radio changes stop or restart the controller only while the
 * loop is enabled, and the enable, disable and radio paths share m_isEnabled under this object's
 * lock. Controller events arrive through the BleEventListener methods and become log records and
 * callback events.
 */
package com.fendaria.cgm.tx.mediator;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fendaria.cgm.PermissionHelper;
import com.fendaria.cgm.logging.AppLog;
import com.fendaria.cgm.logging.BluetoothLog;
import com.fendaria.cgm.model.BluetoothDeviceRecord;
import com.fendaria.cgm.model.BluetoothEventRecord;
import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.model.enums.BluetoothEventType;
import com.fendaria.cgm.model.enums.BluetoothRadioState;
import com.fendaria.cgm.time.RealTimeClock;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.time.TransmitterTime;
import com.fendaria.cgm.tx.backfill.CalBoundsFactory;
import com.fendaria.cgm.tx.backfill.GlucoseFactory;
import com.fendaria.cgm.tx.backfill.RequestBuilder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The mediator over Bluetooth. While the communication loop is enabled it runs
 * BleTransmitterController, stopping it when the radio goes off and starting it again when the
 * radio comes on. Each finished connection becomes an EvConnectionSuccess or EvConnectionError for
 * the registered callbacks and a record in the Bluetooth log. Bond changes go to the controller.
 */
final class BleTransmitterMediator extends BroadcastReceiver implements TransmitterMediator, BleEventListener {
    private static final String TAG = "TransmitterBLE";

    private final Context m_context;
    private final BluetoothLog m_log;
    private final PermissionHelper m_permissionHelper;
    private final BluetoothAdapter m_adapter;
    private final BleTransmitterController m_controller;
    /**
     * A copy-on-write list, so each event loop iterates over a snapshot: a callback added or
     * removed during delivery does not disturb the loop in progress.
     */
    private final List<CommunicationCallback> m_callbacks = new CopyOnWriteArrayList<>();
    /**
     * Read through the supplier handed to the controller, so the volatile write in set or unset is
     * what the controller's next request sees.
     */
    private volatile ConnectionCriteriaProvider m_provider;
    /**
     * Guarded by this object's monitor: it is written in enable and disable and read in the radio
     * branch of onReceive, all inside synchronized code.
     */
    private boolean m_isEnabled = false;
    /**
     * The last permission state reported to callbacks. It starts true, so the first report can
     * only be a loss.
     */
    private boolean m_isLocationPermitted = true;

    BleTransmitterMediator(final Context context, final BluetoothLog log, final PermissionHelper permissionHelper) {
        // The receiver is registered on this application context and later unregistered from it.
        m_context = context.getApplicationContext();
        m_log = log;
        m_permissionHelper = permissionHelper;
        // getAdapter gives null on a device without Bluetooth; isBluetoothOn checks for that case.
        m_adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // The lambda looks up m_provider at call time, so a provider set after construction is
        // used without rebuilding the controller.
        m_controller = new BleTransmitterController(context, () -> m_provider.getConnection(), this);

        // One receiver listens for both actions; onReceive tells them apart by the intent's
        // action.
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        m_context.registerReceiver(this, filter);
    }

    /**
     * Each record carries both wall-clock time and elapsed realtime. glucoseTime is null where no
     * reading applies, as for radio changes and errors.
     */
    private void log(final BluetoothEventType type, final TransmitterTime glucoseTime, final String payload, final long payloadLong) {
        m_log.log(new BluetoothEventRecord.Builder()
                .setBluetoothEventType(type)
                .setRecordSystemTime(SystemTime.getCurrentSystemTime())
                .setRecordRtcTime(RealTimeClock.elapsedRealtime())
                .setGlucoseTime(glucoseTime)
                .setPayloadString(payload)
                .setPayloadLong(payloadLong)
                .build());
    }

    /** Radio and bond state broadcasts. */
    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // Bond broadcasts are handled and returned from here, so they never reach the radio-state
        // code below.
        if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
            // Only BONDED and NONE reach the controller; BONDING, and the ERROR default when the
            // extra is missing, are dropped.
            if (bondState == BluetoothDevice.BOND_BONDED) {
                m_controller.bonded(device);
            } else if (bondState == BluetoothDevice.BOND_NONE) {
                m_controller.bondNone(device);
            }
            return;
        }

        // STATE_OFF, STATE_TURNING_ON, STATE_ON and STATE_TURNING_OFF are 10 to 13, in the order
        // of BluetoothRadioState.
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        // This range check keeps values() from being indexed out of bounds, for example by the
        // ERROR default.
        if (state < BluetoothAdapter.STATE_OFF || state > BluetoothAdapter.STATE_TURNING_OFF) {
            return;
        }
        // Maps the state onto the enum by offset; STATE_ON (12) minus STATE_OFF (10) gives index
        // 2, and STATE_TURNING_OFF (13) gives index 3.
        BluetoothRadioState radioState = BluetoothRadioState.values()[state - BluetoothAdapter.STATE_OFF];
        AppLog.i(TAG, "Bluetooth radio: " + radioState);
        // The raw state number is kept as the payload number next to the enum name.
        log(BluetoothEventType.BluetoothRadioChange, null, radioState.name(), state);
        // The lock keeps this decision from interleaving with enableCommunicationLoop or
        // disableCommunicationLoop changing m_isEnabled.
        synchronized (this) {
            // Stopping before starting means a controller that was still running when the radio
            // came back begins again from a fresh start.
            if (m_isEnabled && state == BluetoothAdapter.STATE_ON) {
                m_controller.stop();
                m_controller.start();
            } else if (m_isEnabled && (state == BluetoothAdapter.STATE_TURNING_OFF || state == BluetoothAdapter.STATE_OFF)) {
                m_controller.stop();
            }
        }
        // Callbacks hear every in-range radio state, whether or not the loop is enabled, and this
        // happens outside the lock.
        for (CommunicationCallback callback : m_callbacks) {
            callback.evBluetoothRadioChange(radioState);
        }
    }

    @Override
    public final void registerCommunicationCallback(final CommunicationCallback callback) {
        m_callbacks.add(callback);
    }

    @Override
    public final void unregisterCommunicationCallback(final CommunicationCallback callback) {
        m_callbacks.remove(callback);
    }

    @Override
    public final void setConnectionCriteriaProvider(final ConnectionCriteriaProvider connectionCriteriaProvider) {
        m_provider = connectionCriteriaProvider;
    }

    @Override
    public final void unsetConnectionCriteriaProvider() {
        m_provider = null;
    }

    @Override
    public final void teardown() {
        // Stops the controller first, if it was enabled, and then unregisters, so no broadcast can
        // restart it afterwards.
        disableCommunicationLoop();
        m_context.unregisterReceiver(this);
    }

    /** With Bluetooth off the controller does not start; the radio coming on starts it. */
    @Override
    public final synchronized void enableCommunicationLoop() {
        // Only a change from disabled reaches the controller, so repeated enable calls do not
        // restart it.
        if (!m_isEnabled) {
            m_isEnabled = true;
            m_controller.start();
        }
    }

    @Override
    public final synchronized void disableCommunicationLoop() {
        if (m_isEnabled) {
            m_isEnabled = false;
            m_controller.stop();
        }
    }

    @Override
    public final synchronized boolean isCommunicationLoopEnabled() {
        return m_isEnabled;
    }

    @Override
    public final boolean isBluetoothOn() {
        return m_adapter != null && m_adapter.isEnabled();
    }

    /** Scans need the location permission: its loss or return is reported here. */
    @Override
    public final void evScanStart(final TransmitterId transmitterId, final String deviceAddress) {
        AppLog.i(TAG, "Looking for " + transmitterId + " at " + deviceAddress);
        // A missing permission helper counts as permitted.
        boolean isPermitted = m_permissionHelper == null || m_permissionHelper.hasLocationPermissions();
        // Callbacks are told only when the state flips, not on every scan.
        if (isPermitted != m_isLocationPermitted) {
            m_isLocationPermitted = isPermitted;
            for (CommunicationCallback callback : m_callbacks) {
                callback.evCoarseLocationPermission(isPermitted);
            }
        }
    }

    @Override
    public final void evConnectionSuccess(final ConnectSession session) {
        TransmitterId transmitterId = session.getTransmitterId();
        // The keys and the authentication timestamp are read from the session after the
        // authentication actions have changed them. The stored record therefore holds the key the
        // transmitter accepted last.
        BluetoothDeviceRecord deviceRecord = new BluetoothDeviceRecord.Builder()
                .setRecordSystemTime(SystemTime.getCurrentSystemTime())
                .setTransmitterId(transmitterId)
                .setDeviceAddress(session.getDeviceAddress())
                .setAppAuthenticationPrimaryKey(session.m_primaryKey)
                .setAppAuthenticationSecondaryKey(session.m_secondaryKey)
                .setAppAuthenticationTimestamp(session.m_authenticationTimestamp)
                .build();
        // Bundles everything the connect actions filled in; m_egv, m_calBounds and m_backfill may
        // each be null when the transmitter had nothing to give.
        EvConnectionSuccess success = new EvConnectionSuccess.Builder()
                .setTransmitterInfo(session.m_transmitterInfo)
                .setDeviceRecord(deviceRecord)
                .setTransmitterSyncTime(session.m_syncTime)
                .setSessionSignature(session.m_sessionSignature)
                .setGlucose(GlucoseFactory.createWithEgvResponse(transmitterId, session.m_syncTime,
                        session.m_sessionSignature, session.m_egv))
                .setCalBounds(CalBoundsFactory.create(session.m_calBounds, session.m_syncTime))
                .setCommandResponses(session.m_commandResponses)
                .setIsTransmitterLowBattery(session.m_isLowBattery)
                .setBackfillGlucose(session.m_backfill)
                .setBackfillMinStartTime(session.m_backfillStart)
                .build();
        AppLog.i(TAG, "Connection success: " + success);
        // The glucose time is null when there was no reading; the payload number is the
        // transmitter status.
        log(BluetoothEventType.ConnectionSuccess,
                session.m_egv == null ? null : new TransmitterTime(session.m_egv.getTransmitterTime()),
                session.getDeviceAddress(), session.m_transmitterStatus);
        for (CommunicationCallback callback : m_callbacks) {
            callback.evConnectionSuccess(success);
        }
    }

    @Override
    public final void evConnectionError(final ConnectSession session) {
        EvConnectionError error = new EvConnectionError.Builder()
                .setTransmitterId(session.getTransmitterId())
                .setIsTransmitterUnrecoverableError(RequestBuilder.isUnrecoverableError(session.m_transmitterStatus))
                .setTransmitterStatusCode(session.m_transmitterStatus)
                .createEvConnectionError();
        AppLog.w(TAG, "Connection error at " + session.getConnectStep() + ": " + session.getWarnings());
        // The step reached, plus the warnings, shows where in the connection steps the error
        // happened.
        log(BluetoothEventType.ConnectionError, null, session.getConnectStep() + " " + session.getWarnings(),
                session.m_transmitterStatus);
        for (CommunicationCallback callback : m_callbacks) {
            callback.evConnectionError(error);
        }
    }

    @Override
    public final void evInterval() {
        for (CommunicationCallback callback : m_callbacks) {
            callback.evInterval();
        }
    }

    @Override
    public final void evScanIncompatibleTransmitter(final TransmitterId transmitterId, final String deviceName,
                                                    final String deviceAddress, final int uhid) {
        AppLog.w(TAG, "Incompatible transmitter " + deviceName + " at " + deviceAddress + ", hardware id " + uhid);
        log(BluetoothEventType.IncompatibleTransmitter, null, deviceName, uhid);
        for (CommunicationCallback callback : m_callbacks) {
            callback.evIncompatibleTransmitter(transmitterId, deviceName);
        }
    }

    /**
     * Scan errors and the start and end events below go only to the app log; no callback hears
     * them.
     */
    @Override
    public final void evScanError(final String reason) {
        AppLog.e(TAG, "Scan error: " + reason);
    }

    @Override
    public final void evCommunicationStart() {
        AppLog.i(TAG, "Communication started");
    }

    @Override
    public final void evCommunicationEnd() {
        AppLog.i(TAG, "Communication ended");
    }
}
