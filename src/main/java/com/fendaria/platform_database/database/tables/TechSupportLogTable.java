/*
 * Writes tech support log records, reads them by recorded time, and deletes old ones at or before
 * a cutoff.
 */
package com.fendaria.platform_database.database.tables;

import com.fendaria.cgm.database.TechSupportLogDatabaseOperations;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.model.TechSupportLogRecord;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class TechSupportLogTable extends BaseTable implements TechSupportLogDatabaseOperations {

    public TechSupportLogTable(SQLiteDatabase database) {
        super(database, TechSupportLogRecord.class, true);
    }

    @Override
    public void createTechSupportLogRecord(TechSupportLogRecord record) {
        createOrUpdateRecord(record);
    }

    @Override
    public List<TechSupportLogRecord> readTechSupportLogRecords(SystemTime startTime, SystemTime endTime) {
        // Tech support logs are filtered on recorded time only; there is no time type to choose
        // another column.
        String timeColumn = "recorded_time_stamp";
        return readRecordsBasedOnTime(timeColumn, startTime.getTimeInSeconds(), endTime.getTimeInSeconds());
    }

    @Override
    public void deleteTechSupportLogsBeforeTime(SystemTime time) {
        // The cutoff is inclusive: with a time of 1000 seconds, a record at exactly 1000 is
        // removed along with all earlier ones.
        String whereClause = "recorded_time_stamp" + " <= ?";
        String[] whereParameters = new String[] { Long.toString(time.getTimeInSeconds()) };
        // Goes through the filtered deleteRecords overload, so only rows matching the cutoff are
        // removed, not the whole table.
        deleteRecords(whereClause, whereParameters);
    }
}
