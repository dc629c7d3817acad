package com.fendaria.platform_database.database.tables;

import com.fendaria.cgm.database.MeterDatabaseOperations;
import com.fendaria.cgm.database.MeterDatabaseOperations.MeterTimeType;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.model.Meter;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class MeterTable extends BaseTable implements MeterDatabaseOperations {

    private static String COLUMN_SYSTEM_TIME_STAMP = "system_time_stamp";

    public MeterTable(SQLiteDatabase database) {
        super(database, Meter.class, true);
    }

    /**
     * Maps the time type to the column used for the time filter. An unlisted value throws
     * IllegalArgumentException, and null throws NullPointerException.
     */
    private String getTimeColumn(MeterTimeType timeType) {
        String timeColumn;
        switch (timeType) {
            case RecordedSystemTime:
                timeColumn = "recorded_time_stamp";
                break;

            case MeterSystemTime:
                timeColumn = COLUMN_SYSTEM_TIME_STAMP;
                break;

            default:
                throw new IllegalArgumentException("Unknown time type: " + timeType);
        }
        return timeColumn;
    }

    @Override
    public void createMeterRecord(Meter record) {
        createOrUpdateRecord(record);
    }

    @Override
    public Meter readLatestMeterRecord() {
        return (Meter) readTopRecord(COLUMN_SYSTEM_TIME_STAMP);
    }

    @Override
    public List<Meter> readMeterRecords(SystemTime startTime, SystemTime endTime, MeterTimeType timeType) {
        // timeType only picks the column to filter on. No sort order is passed here, unlike the
        // EGV read.
        String timeColumn = getTimeColumn(timeType);
        return readRecordsBasedOnTime(timeColumn, startTime.getTimeInSeconds(), endTime.getTimeInSeconds());
    }
}
