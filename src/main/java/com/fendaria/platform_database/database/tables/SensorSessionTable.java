/*
 * Writes sensor session records and reads them back within a time range. The range is filtered on
 * either the recorded time column or system_time_stamp, chosen by SessionTimeType.
 */
package com.fendaria.platform_database.database.tables;

import com.fendaria.cgm.database.SensorSessionDatabaseOperations;
import com.fendaria.cgm.database.SensorSessionDatabaseOperations.SessionTimeType;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.model.SensorSession;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class SensorSessionTable extends BaseTable implements SensorSessionDatabaseOperations {

    private static final String COLUMN_SYSTEM_TIME_STAMP = "system_time_stamp";
    
    public SensorSessionTable(SQLiteDatabase database) {
        super(database, SensorSession.class, true);
    }

    /**
     * Maps the time type to the column used for the time filter. An unlisted value throws
     * IllegalArgumentException, and null throws NullPointerException.
     */
    private String getTimeColumn(SessionTimeType timeType) {
        String timeColumn;
        switch (timeType) {
            case RecordedSystemTime:
                timeColumn = "recorded_time_stamp";
                break;

            case SessionSystemTime:
                timeColumn = COLUMN_SYSTEM_TIME_STAMP;
                break;

            default:
                throw new IllegalArgumentException("Unknown time type: " + timeType);
        }
        return timeColumn;
    }
    
    @Override
    public void createSensorSessionRecord(SensorSession sensorSession) {
        // Passes the session to createOrUpdateRecord unchanged; this table does not check for
        // duplicates.
        createOrUpdateRecord(sensorSession);
    }

    @Override
    public List<SensorSession> readSensorSessionRecords(SystemTime startTime, SystemTime endTime, SessionTimeType timeType) {
        // getTimeColumn runs first, so a null or unknown time type throws before any query is
        // made. Both bounds are passed as seconds, and no sort order is given.
        String timeColumn = getTimeColumn(timeType);
        return readRecordsBasedOnTime(timeColumn, startTime.getTimeInSeconds(), endTime.getTimeInSeconds());
    }
}
