/*
 * Stores crash logs and reads or deletes them by recorded time stamp. Pruning is on, so each
 * insert first removes rows whose recorded_time_stamp is at or before 30 days before the current
 * time, when that column exists.
 */
package com.fendaria.platform_database.database.tables;

import com.fendaria.cgm.database.CrashLogTableDatabaseOperations;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.model.CrashLog;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class CrashLogTable extends BaseTable implements CrashLogTableDatabaseOperations
{
    public CrashLogTable(SQLiteDatabase database)
    { super(database, CrashLog.class, true); }

    // -------------------------------------------------------------------------

    @Override
    public void createCrashLog(CrashLog crashLog)
    { createOrUpdateRecord(crashLog); }

    // -------------------------------------------------------------------------

    @Override
    public void deleteCrashLogsBeforeTime(SystemTime earliestRecordTimeToKeep)
    {
        String columnName = "recorded_time_stamp";
        // The cutoff is inclusive: a log stamped exactly at the given time is deleted too.
        String queryString = columnName + " <= ?";
        String[] queryParameters = new String[] { Long.toString( earliestRecordTimeToKeep.getTimeInSeconds() ) };
        deleteRecords(queryString, queryParameters);
    }

    // -------------------------------------------------------------------------

    @Override
    public List<CrashLog> readCrashLogRecords(SystemTime startTime, SystemTime endTime)
    {
        long startTimeInSeconds = startTime.getTimeInSeconds();
        long endTimeInSeconds = endTime.getTimeInSeconds();
        // Returns logs with stamps in the inclusive range, sorted ascending by stamp.
        return readRecordsBasedOnTime("recorded_time_stamp", startTimeInSeconds, endTimeInSeconds);
    }
}
