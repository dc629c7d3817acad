package com.fendaria.cgm.database;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fendaria.cgm.model.Glucose;
import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.time.SystemTime;

import java.util.List;

/**
 * Interface describing operations needed for a CGM database
 */
public interface EGVDatabaseOperations {
    /**
     * This chooses which timestamp readEGVRecords compares against the start and end bounds.
     */
    enum GlucoseTimeType {
        RecordedSystemTime,
        EgvSystemTime
    }
    void createEGVRecord(@NonNull Glucose record);
    /**
     * This is the list form of createEGVRecord, for writing several readings in one call.
     */
    void createEGVRecords(@NonNull List<Glucose> records);
    @NonNull List<Glucose> readEGVRecords(@NonNull SystemTime startTime, @NonNull SystemTime endTime, @NonNull GlucoseTimeType timeType);
    @Nullable Glucose      readLatestEGVRecord();
    /**
     * This narrows the time-range read to one transmitter ID and to readings with a sequence
     * number, and returns at most limit of them.
     */
    @NonNull List<Glucose> readEGVRecordsWithSequenceNumber( @NonNull SystemTime startTime,
                                                             @NonNull SystemTime endTime,
                                                             @NonNull TransmitterId transmitterID,
                                                             int limit);
    boolean hasCompletedSensorWarmUpAtLeastOnce();
}
