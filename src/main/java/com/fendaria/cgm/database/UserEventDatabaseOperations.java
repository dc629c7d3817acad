/*
 * Declares user event storage: create a record, or read records in a time window as a never-null
 * list.
 */
package com.fendaria.cgm.database;

import android.support.annotation.NonNull;

import com.fendaria.cgm.model.UserEvent;
import com.fendaria.cgm.time.SystemTime;

import java.util.List;

public interface UserEventDatabaseOperations {
    /**
     * The read method requires one of these values, naming which time kind the window's bounds
     * apply to.
     */
    enum UserEventTimeType {
        RecordedSystemTime,
        UserEventSystemTime
    }
    void               createUserEventRecord(@NonNull UserEvent record);
    @NonNull List<UserEvent>  readUserEventRecords( @NonNull SystemTime startTime, @NonNull SystemTime endTime, @NonNull UserEventTimeType timeType);
}
