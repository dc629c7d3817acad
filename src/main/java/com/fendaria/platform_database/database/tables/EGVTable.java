/*
 * Stores and queries glucose (EGV) readings through the shared BaseTable helpers. Batch writes
 * skip a reading when a stored row already has the same transmitter timestamp and transmitter id.
 * Reads filter either by a time column picked from GlucoseTimeType or by a system-time range for
 * one transmitter, ordered by sequence number. A static IN clause and its matching list of
 * algorithm-state values, both built once at class load, let the table check whether any stored
 * reading has an in-session state.
 */
package com.fendaria.platform_database.database.tables;

import com.fendaria.cgm.database.EGVDatabaseOperations;
import com.fendaria.cgm.database.EGVDatabaseOperations.GlucoseTimeType;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.model.Glucose;
import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.model.enums.AlgorithmState;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class EGVTable extends BaseTable implements EGVDatabaseOperations {

    private static String COLUMN_SYSTEM_TIME_STAMP = "system_time_stamp";
    private static String COLUMN_RECORD_SYSTEM_TIME_STAMP = "recorded_time_stamp";
    private static String COLUMN_ALGORITHM_STATE = "algorithm_state";

    /**
     * Built from the same state list as inSessionStates, so the number of placeholders always
     * equals the number of bound values, 22 with the current list.
     */
    private static final String inSessionQueryString = getQueryString();
    private static final String[] inSessionStates = getInSessionStates();

    public EGVTable(SQLiteDatabase database) {
        super(database, Glucose.class, true);
    }

    /**
     * Maps the requested time type to the column used for the time filter. An unlisted value
     * throws IllegalArgumentException, and a null one throws NullPointerException from the enum
     * switch.
     */
    private String getTimeColumn(GlucoseTimeType timeType) {
        String timeColumn;
        switch (timeType) {
            case RecordedSystemTime:
                timeColumn = COLUMN_RECORD_SYSTEM_TIME_STAMP;
                break;

            case EgvSystemTime:
                timeColumn = COLUMN_SYSTEM_TIME_STAMP;
                break;

            default:
                throw new IllegalArgumentException("Unknown time type: " + timeType);
        }
        return timeColumn;
    }

    @Override
    public void createEGVRecord(Glucose egvRecord) {
        createOrUpdateRecord(egvRecord);
    }

    @Override
    public void createEGVRecords(List<Glucose> records) {
        for (Glucose record : records) {
            // Only the batch path checks for duplicates; createEGVRecord writes each record it is
            // given without this check.
            if(!isDuplicateRecord(record)) {
                createOrUpdateRecord(record);
            }
        }
    }

    private boolean isDuplicateRecord(Glucose egvRecord) {
        // Display-only readings are never treated as duplicates, so each one is written even when
        // its transmitter timestamp matches an existing row.
        boolean isDisplayOnly = egvRecord.isDisplayOnly();
        if(isDisplayOnly) {
            return false;
        }

        String whereClause = "transmitter_time_stamp = ? AND transmitter_id = ?";
        String[] whereParameters = new String[] { Long.toString(egvRecord.getTransmitterTimeStamp().getTimeInSeconds()), egvRecord.getTransmitterID().toString() };
        // A limit of 1 is enough because only the existence of a match matters, not how many
        // matches there are.
        List<Glucose> duplicateEntries = readRecords(whereClause, whereParameters, null, 1);

        return duplicateEntries.size() > 0;
    }

    @Override
    public boolean hasCompletedSensorWarmUpAtLeastOnce() {
        // True as soon as one stored row has any of the listed algorithm-state values.
        return countRecords(inSessionQueryString, inSessionStates) > 0;
    }

    @Override
    public List<Glucose> readEGVRecords(SystemTime startTime, SystemTime endTime, GlucoseTimeType timeType) {
        // Results are always ordered by system_time_stamp ascending, even when timeType filters
        // on the recorded time.
        String sortOrder = COLUMN_SYSTEM_TIME_STAMP + " ASC";
        String timeColumn = getTimeColumn(timeType);
        return readRecordsBasedOnTime(timeColumn, startTime.getTimeInSeconds(),
                endTime.getTimeInSeconds(), sortOrder);
    }

    @Override
    public List<Glucose> readEGVRecordsWithSequenceNumber(SystemTime startTime, SystemTime endTime, TransmitterId transmitterId, int limit) {
        // The two times may come in either order. For start 200 and end 100, sortAscending is
        // false, the bounds become "100" and "200", and rows come back by sequence_number
        // descending, so the limit keeps the highest sequence numbers. Equal times also take the
        // descending path, with both bounds the same.
        boolean sortAscending = startTime.getTimeInSeconds() < endTime.getTimeInSeconds();

        String lowerTimeBoundString = sortAscending ? Long.toString(startTime.getTimeInSeconds()) : Long.toString(endTime.getTimeInSeconds());
        String higherTimeBoundString = sortAscending ? Long.toString(endTime.getTimeInSeconds()) : Long.toString(startTime.getTimeInSeconds());

        // Both bounds are inclusive, and rows whose sequence_number is 0 are left out.
        String whereClause = COLUMN_SYSTEM_TIME_STAMP + " >= ? AND " + COLUMN_SYSTEM_TIME_STAMP + " <= ? AND " +
                "transmitter_id = ? AND sequence_number != 0";

        String[] whereParameters = new String[] { lowerTimeBoundString, higherTimeBoundString, transmitterId.toString() };

        String sortOrder = "sequence_number" + (sortAscending ? " ASC" : " DESC");

        return readRecords(whereClause, whereParameters, sortOrder, limit);
    }

    // Builds "algorithm_state IN (?, ?, ...)" with one placeholder per in-session state
    private static String getQueryString() {
        String queryString = COLUMN_ALGORITHM_STATE + " IN (";

        // The closing parenthesis is added only on the last item, so the state list must not be
        // empty. For three states the result is "algorithm_state IN (?, ?, ?)".
        int size = getInSessionStates().length;
        for (int i = 0; i < size; ++i) {
            queryString += "?";
            boolean isLastItem = i == size - 1;
            if (isLastItem)
                queryString += ")";
            else
                queryString += ", ";
        }
        return queryString;
    }

    private static String[] getInSessionStates() {
        ArrayList<AlgorithmState> inSessionStates = new ArrayList<>();
        inSessionStates.add(AlgorithmState.InCalibration);
        inSessionStates.add(AlgorithmState.CalibrationRequest);
        inSessionStates.add(AlgorithmState.CalibrationError0);
        inSessionStates.add(AlgorithmState.CalibrationError1);
        inSessionStates.add(AlgorithmState.CalibrationLinearityFitFailure);
        inSessionStates.add(AlgorithmState.SensorFailedDueToCountsAberration);
        inSessionStates.add(AlgorithmState.SensorFailedDueToResidualAberration);
        inSessionStates.add(AlgorithmState.OutOfCalDueToOutlier);
        inSessionStates.add(AlgorithmState.OutlierCalibrationRequest);
        inSessionStates.add(AlgorithmState.SessionExpired);
        inSessionStates.add(AlgorithmState.SessionFailedDueToUnrecoverableError);
        inSessionStates.add(AlgorithmState.SessionFailedDueToTransmitterError);
        inSessionStates.add(AlgorithmState.TemporarySensorFailure);
        inSessionStates.add(AlgorithmState.CalState_InCalTransmitter);
        inSessionStates.add(AlgorithmState.CalState_InCalDisplay);
        inSessionStates.add(AlgorithmState.CalState_HighWedgeTransmitter);
        inSessionStates.add(AlgorithmState.CalState_LowWedgeTransmitter);
        inSessionStates.add(AlgorithmState.CalState_LinearityFitTransmitter);
        inSessionStates.add(AlgorithmState.CalState_OutOfCalDueToOutlierTransmitter);
        inSessionStates.add(AlgorithmState.CalState_HighWedgeDisplay);
        inSessionStates.add(AlgorithmState.CalState_LowWedgeDisplay);
        inSessionStates.add(AlgorithmState.CalState_LinearityFitDisplay);
        ArrayList<String> inSessionStatesString = new ArrayList<>();
        for (AlgorithmState state : inSessionStates) {
            // The numeric value of each state is bound as a string, because the query arguments
            // are passed as a String array.
            inSessionStatesString.add(Integer.toString(state.getValue()));
        }

        return inSessionStatesString.toArray(new String[0]);
    }

    @Override
    public Glucose readLatestEGVRecord() {
        // Passes the system_time_stamp column to readTopRecord and casts the result to Glucose.
        return (Glucose) readTopRecord(COLUMN_SYSTEM_TIME_STAMP);
    }
}
