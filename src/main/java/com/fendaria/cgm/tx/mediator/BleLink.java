package com.fendaria.cgm.tx.mediator;

/**
 * The GATT link to the transmitter as the connect actions use it. Each request is answered by a
 * callback to the current action; a request the link cannot make fails the session.
 */
interface BleLink {

    /** Look up the transmitter's service; answered by onServicesDiscovered. */
    void discoverServices();

    /** Write a value; answered by onCharacteristicWrite. */
    void write(final GattCharacteristic characteristic, final byte[] value);

    /** Read a value; answered by onCharacteristicRead. */
    void read(final GattCharacteristic characteristic);

    /** Turn on indications or notifications; answered by onCharacteristicChangedEnabled. */
    void enableNotification(final GattCharacteristic characteristic);

    /** True when the phone is bonded with the transmitter. */
    boolean isBonded();

    /** Start bonding with the transmitter; answered by onBonded. */
    void createBond();
}
