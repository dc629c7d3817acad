/*
 * Writes user events and reads them within a time range. The range is filtered on either
 * recorded_time_stamp or the event's own event_time column, chosen by UserEventTimeType.
 */
package com.fendaria.platform_database.database.tables;

import com.fendaria.cgm.database.UserEventDatabaseOperations;
import com.fendaria.cgm.database.UserEventDatabaseOperations.UserEventTimeType;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.model.UserEvent;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class UserEventTable extends BaseTable implements UserEventDatabaseOperations {

    /**
     * User events are filtered on event_time, not on a system_time_stamp column like the other
     * tables.
     */
    private static final String COLUMN_EVENT_TIME = "event_time";

    public UserEventTable(SQLiteDatabase database) {
        super(database, UserEvent.class, true);
    }

    @Override
    public void createUserEventRecord(UserEvent userEvent) {
        createOrUpdateRecord(userEvent);
    }

    /**
     * A null time type throws NullPointerException from the enum switch, and an unlisted value
     * throws IllegalArgumentException.
     */
    private String getTimeColumn(UserEventTimeType timeType) {
        String timeColumn;
        switch (timeType) {
            case RecordedSystemTime:
                timeColumn = "recorded_time_stamp";
                break;

            case UserEventSystemTime:
                timeColumn = COLUMN_EVENT_TIME;
                break;

            default:
                throw new IllegalArgumentException("Unknown time type:" + timeType);
        }

        return timeColumn;
    }

    @Override
    public List<UserEvent> readUserEventRecords(SystemTime startTime, SystemTime endTime, UserEventTimeType timeType) {
        // The time type selects only the filtered column. No explicit ordering is requested.
        String timeColumn = getTimeColumn(timeType);
        // Both bounds are in seconds, and no sort order is given, so the order of the results
        // depends on the base method's default.
        return readRecordsBasedOnTime(timeColumn, startTime.getTimeInSeconds(), endTime.getTimeInSeconds());
    }
}
