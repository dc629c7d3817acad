/*
 * Declares tech support log storage: create a record, read records between two system times as a
 * never-null list, and delete using a single time cutoff.
 */
package com.fendaria.cgm.database;

import android.support.annotation.NonNull;

import com.fendaria.cgm.model.TechSupportLogRecord;
import com.fendaria.cgm.time.SystemTime;

import java.util.List;

public interface TechSupportLogDatabaseOperations {
    void createTechSupportLogRecord(@NonNull TechSupportLogRecord record);
    @NonNull    List<TechSupportLogRecord> readTechSupportLogRecords( @NonNull SystemTime startTime, @NonNull SystemTime endTime);
    void deleteTechSupportLogsBeforeTime(@NonNull SystemTime time);
}
