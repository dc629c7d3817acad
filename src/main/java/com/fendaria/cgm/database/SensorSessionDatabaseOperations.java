/*
 * Declares sensor session storage with two operations: create a session record, and read the
 * records within a time window as a never-null list.
 */
package com.fendaria.cgm.database;

import android.support.annotation.NonNull;

import com.fendaria.cgm.model.SensorSession;
import com.fendaria.cgm.time.SystemTime;

import java.util.List;

/**
 * Interface describing the operations that should be supported by a SensorSession Database implementation.
 */
public interface SensorSessionDatabaseOperations {
    /**
     * readSensorSessionRecords requires this enum, so every window read must name which of the two
     * time kinds its start and end refer to.
     */
    enum SessionTimeType{
        RecordedSystemTime,
        SessionSystemTime
    }
    void                              createSensorSessionRecord(@NonNull SensorSession record);
    @NonNull List<SensorSession>      readSensorSessionRecords( @NonNull SystemTime startTime,
                                                                @NonNull SystemTime endTime,
                                                                @NonNull SessionTimeType timeType);
}
