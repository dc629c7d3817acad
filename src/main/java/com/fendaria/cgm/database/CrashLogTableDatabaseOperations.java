/*
 * Declares crash log storage: create a log, read logs between two system times as a never-null
 * list, and delete using a single time cutoff.
 */
package com.fendaria.cgm.database;

import android.support.annotation.NonNull;

import com.fendaria.cgm.model.CrashLog;
import com.fendaria.cgm.time.SystemTime;

import java.util.List;

public interface CrashLogTableDatabaseOperations {
    void createCrashLog(@NonNull CrashLog crashLog);
    @NonNull List<CrashLog> readCrashLogRecords( @NonNull SystemTime startTime,
                                                 @NonNull SystemTime endTime);
    void deleteCrashLogsBeforeTime(@NonNull SystemTime time);
}
