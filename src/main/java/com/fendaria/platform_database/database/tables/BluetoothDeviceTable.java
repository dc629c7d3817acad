/*
 * Stores Bluetooth device records in the table BaseTable names after BluetoothDeviceRecord, with
 * no age pruning on insert, and returns the most recent one by record ID.
 */
package com.fendaria.platform_database.database.tables;

import com.fendaria.cgm.database.BluetoothDeviceDatabaseOperations;
import com.fendaria.cgm.model.BluetoothDeviceRecord;

import net.sqlcipher.database.SQLiteDatabase;

public class BluetoothDeviceTable extends BaseTable implements BluetoothDeviceDatabaseOperations
{
    public BluetoothDeviceTable(SQLiteDatabase database)
    { super(database, BluetoothDeviceRecord.class, false); }

    @Override
    public void createBluetoothDeviceRecord(BluetoothDeviceRecord bluetoothDeviceRecord)
    { createOrUpdateRecord(bluetoothDeviceRecord); }

    /**
     * Picks the row with the highest record_id, or null when the table is empty.
     */
    @Override
    public BluetoothDeviceRecord readLatestBluetoothDeviceRecord()
    { return (BluetoothDeviceRecord) readTopRecord("record_id"); }

    @Override
    public void setupTableIfNeeded()
    { super.setupTableIfNeeded(); }
}
