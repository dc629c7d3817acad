/*
 * Declares Bluetooth device record storage: create a record, or read the latest one, which is
 * nullable and must be checked by callers.
 */
package com.fendaria.cgm.database;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fendaria.cgm.model.BluetoothDeviceRecord;

public interface BluetoothDeviceDatabaseOperations {
    void                   createBluetoothDeviceRecord(@NonNull BluetoothDeviceRecord record);
    @Nullable BluetoothDeviceRecord readLatestBluetoothDeviceRecord();
}
