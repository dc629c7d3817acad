/*
 * Declares meter record storage: create a record, read records in a time window, or read the
 * latest, which may be null.
 */
package com.fendaria.cgm.database;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fendaria.cgm.model.Meter;
import com.fendaria.cgm.time.SystemTime;

import java.util.List;

/**
 * Interface describing the operations that should be supported by a Meter Database implementation.
 */
public interface MeterDatabaseOperations {
    /**
     * readMeterRecords takes this enum alongside its window, so callers must say which of the two
     * time kinds the start and end times apply to.
     */
    enum MeterTimeType{
        RecordedSystemTime,
        MeterSystemTime
    }
    void                    createMeterRecord(@NonNull Meter record);
    @NonNull List<Meter>    readMeterRecords(@NonNull SystemTime startTime, @NonNull SystemTime endTime, @NonNull MeterTimeType timeType);
    @Nullable Meter         readLatestMeterRecord();
}
