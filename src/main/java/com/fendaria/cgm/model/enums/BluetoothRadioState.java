package com.fendaria.cgm.model.enums;

/**
 * States of the phone's Bluetooth radio, one for each BluetoothAdapter.STATE_* value.
 */
public enum BluetoothRadioState
{
    Off,        // BluetoothAdapter.STATE_OFF
    TurningOn,  // BluetoothAdapter.STATE_TURNING_ON
    On,         // BluetoothAdapter.STATE_ON
    TurningOff  // BluetoothAdapter.STATE_TURNING_OFF
}
