package com.fendaria.cgm.model.enums;

/**
 * Kinds of transmitter connection events kept in the Bluetooth log. Stored and queried by name,
 * so toString must stay the name.
 */
public enum BluetoothEventType
{
    ConnectionSuccess,
    ConnectionError,
    IncompatibleTransmitter,
    BluetoothRadioChange
}
