package com.fendaria.cgm.tx.mediator;

/** Template for BLE connection actions.  Each action implements a task within a mediator. */
abstract class ConnectAction {

    /** Connect action is complete. */
    public abstract boolean isComplete();

    /**
     * Device bond state changed.
     */
    public void onBonded(final BleLink ble) {
    }

    /**
     * BLE indicated value changed.
     */
    public void onCharacteristicChanged(final BleLink ble,
        final GattCharacteristic characteristic,
        final byte[] value) {
    }

    /** Connection state changed of the characteristic (enable/disable indicate/notify). */
    public void onCharacteristicChangedDisabled(final BleLink ble,
        final GattCharacteristic characteristic,
        final int status) {
    }

    /**
     * Connection state changed of the characteristic (enable/disable indicate/notify).
     */
    public void onCharacteristicChangedEnabled(final BleLink ble,
        final GattCharacteristic characteristic,
        final int status) {
    }

    /** BLE value read. */
    public void onCharacteristicRead(final BleLink ble,
        final GattCharacteristic characteristic,
        final byte[] value,
        final int status) {
    }

    /** BLE write complete callback. */
    public void onCharacteristicWrite(final BleLink ble,
        final GattCharacteristic characteristic,
        final byte[] value,
        final int status) {
    }

    /** BLE services discovered callback. */
    public void onServicesDiscovered(final BleLink ble, final int status) {
    }

    /** Start the connect action. */
    public abstract void start(final BleLink ble);

}
