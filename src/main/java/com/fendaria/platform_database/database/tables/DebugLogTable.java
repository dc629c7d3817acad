/*
 * Stores debug log records and reads or deletes them by recorded time stamp. Each insert first
 * prunes rows at or older than 30 days before now, when the recorded_time_stamp column exists.
 */
package com.fendaria.platform_database.database.tables;

import com.fendaria.cgm.database.DebugLogDatabaseOperations;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.model.DebugLogRecord;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class DebugLogTable extends BaseTable implements DebugLogDatabaseOperations
{
    public DebugLogTable(SQLiteDatabase database)
    { super(database, DebugLogRecord.class, true); }

    @Override
    public void createDebugLogRecord(DebugLogRecord record)
    { createOrUpdateRecord(record); }

    @Override
    public void deleteDebugLogsBeforeTime(SystemTime earliestRecordTimeToKeep)
    {
        String columnName = "recorded_time_stamp";
        // Rows stamped at or before the cutoff are deleted, the cutoff included.
        String queryString = columnName + " <= ?";
        String[] queryParameters = new String[] { Long.toString( earliestRecordTimeToKeep.getTimeInSeconds() ) };
        deleteRecords(queryString, queryParameters);
    }

    @Override
    public List<DebugLogRecord> readDebugLogRecords(SystemTime startTime, SystemTime endTime)
    {
        long startTimeInSeconds = startTime.getTimeInSeconds();
        long endTimeInSeconds = endTime.getTimeInSeconds();
        // Inclusive range on recorded_time_stamp, oldest first.
        return readRecordsBasedOnTime("recorded_time_stamp", startTimeInSeconds, endTimeInSeconds);
    }
}
