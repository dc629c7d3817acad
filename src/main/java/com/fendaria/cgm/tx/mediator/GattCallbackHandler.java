/*
 * Drives one transmitter link from Android's GATT callbacks. On connect it asks the
 * ConnectionCallback for a ConnectSession, then feeds every later callback to the current action
 * through run, which swaps a completed action for the one at the next ConnectStep. The same object
 * is the BleLink the actions use to discover, read, write, subscribe and bond, and any of those
 * requests that the platform refuses fails the session. Session and current action are read and
 * replaced under the object's lock. A failure leads to a single disconnect, and the disconnect
 * callback clears this state and hands the session back.
 */
package com.fendaria.cgm.tx.mediator;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.fendaria.cgm.logging.AppLog;
import com.fendaria.cgm.model.TransmitterId;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

/**
 * GATT callbacks of one transmitter link. On connect it opens a ConnectSession and runs the
 * connect actions in ConnectStep order, passing each GATT callback to the current action; when the
 * link drops it hands the session back. A failed step disconnects.
 */
final class GattCallbackHandler extends BluetoothGattCallback implements BleLink {
    private final TransmitterId m_transmitterId;
    private final String m_deviceAddress;
    private final ConnectionCallback m_callback;
    /**
     * Filled by onServicesDiscovered; find maps a platform characteristic back to its enum key by
     * identity.
     */
    private final Map<GattCharacteristic, BluetoothGattCharacteristic> m_characteristics =
            new EnumMap<>(GattCharacteristic.class);

    private BluetoothGatt m_gatt;
    private ConnectSession m_session;
    private ConnectAction m_action;
    /** Last value written, per characteristic, for the write callback. */
    private final Map<GattCharacteristic, byte[]> m_written = new EnumMap<>(GattCharacteristic.class);
    /**
     * Set on the first failure so that disconnect is requested only once per connection; reset
     * clears it.
     */
    private boolean m_isDisconnecting;

    GattCallbackHandler(final TransmitterId transmitterId, final String deviceAddress, final ConnectionCallback callback) {
        m_transmitterId = transmitterId;
        m_deviceAddress = deviceAddress;
        m_callback = callback;
    }

    /** The phone bonded with the transmitter. */
    final void onDeviceBonded(final BluetoothDevice device) {
        // Forwarded like any GATT callback, so that PairAction can end its step.
        run(() -> m_action.onBonded(this));
    }

    /** Forget the last connection before the same GATT connects again. */
    final synchronized void reset() {
        // Also called when the link drops, before the session goes to the callback, so later
        // callbacks find no action and run ignores them.
        m_session = null;
        m_action = null;
        m_characteristics.clear();
        m_written.clear();
        m_isDisconnecting = false;
    }

    /** Pass one callback to the current action, start the next action once it is complete. */
    private synchronized void run(final Runnable event) {
        // Events that arrive before a connect or after reset are dropped.
        if (m_session == null || m_action == null) {
            return;
        }
        try {
            event.run();
            // This is a loop because a new action may complete inside start, as PairAction does
            // when the devices are already bonded or TxInfoAction when the details are stored.
            // Stopping at DisconnectEnd also keeps the ordinal plus one inside values(); for
            // example, CgmTimeEnd is followed by TxInfoStart.
            while (!m_session.isFailed() && m_action.isComplete() && m_session.getConnectStep() != ConnectStep.DisconnectEnd) {
                // The step after an action's end step is the next action's start step.
                ConnectStep next = ConnectStep.values()[m_session.getConnectStep().ordinal() + 1];
                m_action = ConnectActionFactory.createAction(next, m_session);
                m_action.start(this);
            }
        } catch (RuntimeException error) {
            // An exception thrown by any action becomes a session failure, so it reaches the same
            // single disconnect below.
            m_session.fail("Failed: " + error);
        }
        // Catches failures set by the event, by a newly started action or by the catch above.
        if (m_session.isFailed() && !m_isDisconnecting) {
            m_isDisconnecting = true;
            m_gatt.disconnect();
        }
    }

    /**
     * Compares by reference and returns null for a characteristic that was not found during
     * discovery.
     */
    private GattCharacteristic find(final BluetoothGattCharacteristic characteristic) {
        for (Map.Entry<GattCharacteristic, BluetoothGattCharacteristic> entry : m_characteristics.entrySet()) {
            if (entry.getValue() == characteristic) {
                return entry.getKey();
            }
        }
        return null;
    }

    @Override
    public final void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
        AppLog.i("TransmitterBLE", "[in] connection state: " + newState + " status: " + status);
        ConnectSession session;
        synchronized (this) {
            // Kept for the BleLink methods and for disconnect.
            m_gatt = gatt;
            session = m_session;
        }
        // A second connected report while a session exists starts nothing.
        if (newState == BluetoothProfile.STATE_CONNECTED && session == null) {
            session = m_callback.connected(m_deviceAddress);
            synchronized (this) {
                m_session = session;
                m_action = ConnectActionFactory.createAction(ConnectStep.ServiceDiscoveryStart, session);
            }
            // Starting the first action through run lets the loop move past it and disconnect if
            // it fails.
            run(() -> m_action.start(this));
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // A connect attempt that failed still gets a session, so the controller retries.
            if (session == null) {
                session = m_callback.connected(m_deviceAddress);
                session.fail("Connect failed: " + status);
            }
            // Cleared before the callback is told, so that this object is ready for the same GATT
            // to connect again.
            reset();
            m_callback.disconnected(session);
        }
    }

    @Override
    public final void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
        // A missing service leaves the map empty, so the check below fails.
        BluetoothGattService service = gatt.getService(GattCharacteristic.SERVICE);
        for (GattCharacteristic characteristic : GattCharacteristic.values()) {
            BluetoothGattCharacteristic found = service == null ? null : service.getCharacteristic(characteristic.m_uuid);
            if (found != null) {
                m_characteristics.put(characteristic, found);
            }
        }
        // All three characteristics must be present; otherwise the action receives GATT_FAILURE,
        // whatever status the platform gave.
        boolean isComplete = m_characteristics.size() == GattCharacteristic.values().length;
        run(() -> m_action.onServicesDiscovered(this, isComplete ? status : BluetoothGatt.GATT_FAILURE));
    }

    @Override
    public final void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic,
                                            final int status) {
        GattCharacteristic written = find(characteristic);
        // Passes on the bytes that write recorded for this characteristic, so the action sees what
        // it sent.
        run(() -> m_action.onCharacteristicWrite(this, written, m_written.get(written), status));
    }

    @Override
    public final void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic,
                                           final int status) {
        // The value is taken when the callback arrives, before run waits for the lock.
        byte[] value = characteristic.getValue();
        run(() -> m_action.onCharacteristicRead(this, find(characteristic), value, status));
    }

    @Override
    public final void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue();
        run(() -> m_action.onCharacteristicChanged(this, find(characteristic), value));
    }

    @Override
    public final void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
        GattCharacteristic characteristic = find(descriptor.getCharacteristic());
        // Whether updates were turned off or on is read from the value last set on the descriptor.
        if (Arrays.equals(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE, descriptor.getValue())) {
            run(() -> m_action.onCharacteristicChangedDisabled(this, characteristic, status));
        } else {
            run(() -> m_action.onCharacteristicChangedEnabled(this, characteristic, status));
        }
    }

    @Override
    public final void discoverServices() {
        // A refused request fails the session; the enclosing run call then sees the failure and
        // disconnects.
        if (!m_gatt.discoverServices()) {
            m_session.fail("Service discovery not started");
        }
    }

    @Override
    public final void write(final GattCharacteristic characteristic, final byte[] value) {
        AppLog.i("TransmitterBLE", "[out] " + characteristic + " " + m_transmitterId);
        BluetoothGattCharacteristic gattCharacteristic = m_characteristics.get(characteristic);
        // Recorded before the write so that onCharacteristicWrite can hand the same bytes to the
        // action.
        m_written.put(characteristic, value);
        gattCharacteristic.setValue(value);
        if (!m_gatt.writeCharacteristic(gattCharacteristic)) {
            m_session.fail("Write not started: " + characteristic);
        }
    }

    @Override
    public final void read(final GattCharacteristic characteristic) {
        if (!m_gatt.readCharacteristic(m_characteristics.get(characteristic))) {
            m_session.fail("Read not started: " + characteristic);
        }
    }

    @Override
    public final void enableNotification(final GattCharacteristic characteristic) {
        BluetoothGattCharacteristic gattCharacteristic = m_characteristics.get(characteristic);
        BluetoothGattDescriptor descriptor = gattCharacteristic.getDescriptor(GattCharacteristic.CLIENT_CONFIGURATION);
        // Indications are requested when the characteristic supports them, otherwise
        // notifications.
        boolean isIndicated = (gattCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0;
        // The steps run in order and stop at the first one that fails; a successful result arrives
        // later in onDescriptorWrite.
        if (descriptor == null || !m_gatt.setCharacteristicNotification(gattCharacteristic, true)
                || !descriptor.setValue(isIndicated ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                                                    : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                || !m_gatt.writeDescriptor(descriptor)) {
            m_session.fail("Notification not enabled: " + characteristic);
        }
    }

    @Override
    public final boolean isBonded() {
        return m_gatt.getDevice().getBondState() == BluetoothDevice.BOND_BONDED;
    }

    @Override
    public final void createBond() {
        if (!m_gatt.getDevice().createBond()) {
            m_session.fail("Bonding not started");
        }
    }
}
