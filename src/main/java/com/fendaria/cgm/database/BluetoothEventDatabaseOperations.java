/*
 * Declares Bluetooth event record storage: create a record, read records within a time window
 * filtered by event type, and delete by a single time value.
 */
package com.fendaria.cgm.database;

import android.support.annotation.NonNull;

import com.fendaria.cgm.model.BluetoothEventRecord;
import com.fendaria.cgm.model.enums.BluetoothEventType;
import com.fendaria.cgm.time.SystemTime;

import java.util.List;

public interface BluetoothEventDatabaseOperations {
    void                                  createBluetoothEventRecord(@NonNull BluetoothEventRecord record);
    /**
     * Event types are varargs, so callers pass one or more types or an array; the result is never
     * null.
     */
    @NonNull List<BluetoothEventRecord> readBluetoothEventRecords( @NonNull SystemTime startTime,
                                                                   @NonNull SystemTime endTime,
                                                                   @NonNull BluetoothEventType... eventTypes);
    void                                  deleteBluetoothEventRecords(@NonNull SystemTime time);
}
