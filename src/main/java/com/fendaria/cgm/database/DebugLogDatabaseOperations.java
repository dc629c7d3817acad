/*
 * Declares debug log storage: create a record, read records between two system times as a
 * never-null list, and delete using a single time cutoff.
 */
package com.fendaria.cgm.database;

import android.support.annotation.NonNull;

import com.fendaria.cgm.model.DebugLogRecord;
import com.fendaria.cgm.time.SystemTime;

import java.util.List;

public interface DebugLogDatabaseOperations {
    void createDebugLogRecord(@NonNull DebugLogRecord record);
    @NonNull    List<DebugLogRecord> readDebugLogRecords( @NonNull SystemTime startTime, @NonNull SystemTime endTime);
    void deleteDebugLogsBeforeTime(@NonNull SystemTime time);
}
