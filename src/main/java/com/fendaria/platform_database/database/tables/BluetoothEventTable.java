/*
 * Stores Bluetooth event records, reads them back by time window and event type, and deletes them
 * up to a cutoff time. Reads go through a private helper. It binds the two time bounds as
 * parameters and writes the chosen types straight into an IN list. It then hands the query to
 * BaseTable.readRecords, which checks that the placeholder count matches. Inserts skip age
 * pruning.
 */
package com.fendaria.platform_database.database.tables;

import com.fendaria.cgm.database.BluetoothEventDatabaseOperations;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.model.BluetoothEventRecord;
import com.fendaria.cgm.model.enums.BluetoothEventType;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class BluetoothEventTable extends BaseTable implements BluetoothEventDatabaseOperations
{
    public BluetoothEventTable(SQLiteDatabase database)
    { super(database, BluetoothEventRecord.class, false); }

    // -------------------------------------------------------------------------

    private String makeEntries(BluetoothEventType[] types)
    {
        // Builds a comma-separated list of the types' string forms, each in single quotes: for
        // types A and B the result is 'A', 'B'.
        StringBuilder entryList = new StringBuilder();
        for (int i = 0; i < types.length; i++)
        {
            if (i > 0) { entryList.append(", "); }
            entryList.append("'").append(types[i]).append("'");
        }

        return entryList.toString();
    }

    // -------------------------------------------------------------------------

    private List readBluetoothEventTypeRecords(long startTimeInSeconds, long endTimeInSeconds, BluetoothEventType... bluetoothEventTypes)
    {
        String columnName = "record_system_time";
        String entryList = makeEntries(bluetoothEventTypes);
        // Only the two time bounds are placeholders, since the type list is inlined. The query
        // therefore holds exactly two question marks, matching the two parameters that
        // validateInput counts.
        String queryString = columnName + " >= ? AND " + columnName + " <= ? AND " + "bluetooth_event_type" + " IN (" + entryList + ")";
        String[] queryParameters = new String[] { Long.toString(startTimeInSeconds), Long.toString(endTimeInSeconds) };
        String orderBy = columnName + " ASC";
        return readRecords(queryString, queryParameters, orderBy);
    }

    // -------------------------------------------------------------------------

    @Override
    public void createBluetoothEventRecord(BluetoothEventRecord bluetoothEventRecord)
    { createOrUpdateRecord(bluetoothEventRecord); }

    // -------------------------------------------------------------------------

    @Override
    public void deleteBluetoothEventRecords(SystemTime earliestBluetoothEventRecordTimeToKeep)
    {
        String columnName = "record_system_time";
        // Deletes rows stamped at or before the given time, the bound itself included.
        String queryString = columnName + " <= ?";
        String[] queryParameters = new String[] { Long.toString( earliestBluetoothEventRecordTimeToKeep.getTimeInSeconds() ) };
        deleteRecords(queryString, queryParameters);
    }

    // -------------------------------------------------------------------------

    @Override
    public List<BluetoothEventRecord> readBluetoothEventRecords(SystemTime startTime, SystemTime endTime, BluetoothEventType... bluetoothEventTypes)
    {
        // Both bounds are inclusive, and results come back oldest first.
        long startTimeInSeconds = startTime.getTimeInSeconds();
        long endTimeInSeconds = endTime.getTimeInSeconds();
        return readBluetoothEventTypeRecords(startTimeInSeconds, endTimeInSeconds, bluetoothEventTypes);
    }

    @Override
    public void setupTableIfNeeded()
    { super.setupTableIfNeeded(); }
}
