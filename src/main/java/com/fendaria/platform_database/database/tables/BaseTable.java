package com.fendaria.platform_database.database.tables;

import android.content.ContentValues;
import android.database.Cursor;

import com.fendaria.cgm.logging.AppLog;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.platform_database.database.DatabaseRecordTransformer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Shared SQLCipher access for one table per record class. The table is named after that class's
 * simple name.
 */
abstract public class BaseTable
{
    private SQLiteDatabase database = null;
    private final Class     recordType;
    private String          tableName;
    private boolean         shouldPrune = true;

    // -------------------------------------------------------------------------

    @SuppressWarnings("unchecked")
    protected BaseTable(SQLiteDatabase database, Class recordType, boolean shouldPrune)
    {
        this.database = database;
        this.recordType = recordType;
        this.shouldPrune = shouldPrune;

        // Runs the overridable setup before subclass constructors finish, so overrides must not
        // rely on subclass instance fields.
        setupTableIfNeeded();
    }

    // -------------------------------------------------------------------------

    /** @param   columnName
     * @return  True if a column with 'columnName' exists in the table, false otherwise. */
    private boolean doesColumnExist(String columnName)
    {
        Cursor cursor = null;
        try
        {
            // Queries all rows only to read the column names from the cursor. No row data is read.
            cursor = database.query(getTableName(), null, null, null, null, null, null);

            for (String name : cursor.getColumnNames())
            { if (name.equals(columnName)) { return true; } }

            return false;
        }
        finally
        { if (cursor != null) { cursor.close(); } }
    }

    // -------------------------------------------------------------------------

    private String getTableName()
    {
        // The name comes from the record class, so renaming that class points at a different
        // table.
        if (tableName == null)
        { tableName = recordType.getSimpleName(); }

        return tableName;
    }

    // -------------------------------------------------------------------------

    private void pruneDataIfNeeded()
    {
        // Tables without this column are never pruned, even when shouldPrune is set.
        String columnName = "recorded_time_stamp";
        boolean shouldPruneData = doesColumnExist(columnName);

        if (shouldPruneData)
        {
            long currentTimeInSeconds = SystemTime.getCurrentSystemTime().getTimeInSeconds();
            long thirtyDaysInSeconds = TimeUnit.DAYS.toSeconds(30);
            // The cutoff is 30 days before now. E.g. 3,000,000 s minus 2,592,000 s gives 408,000,
            // so rows stamped at or before 408,000 are deleted.
            long minTimeToKeepInSeconds = currentTimeInSeconds - thirtyDaysInSeconds;

            deleteRecords(columnName + " <= ?", new String[] {Long.toString(minTimeToKeepInSeconds)});
        }
    }

    // -------------------------------------------------------------------------

    private int readMinOrMaxRecordID(String minOrMax)
    {
        Cursor cursor = null;
        try
        {
            // The argument is concatenated into the SQL text, so only the two literal function
            // names are accepted.
            if (!minOrMax.equals("MAX") && !minOrMax.equals("MIN")) { throw new IllegalArgumentException("Developer error: Must pass in either 'MAX' or 'MIN' to readMinOrMaxRecordID()"); }

            String columnName = "record_id";
            cursor = database.rawQuery( "SELECT " + minOrMax + "(" + columnName + ") FROM " + getTableName(), null );

            if (!cursor.moveToFirst() || cursor.isNull(0)) { return -1; }

            return cursor.getInt(0);
        }
        finally
        { if (cursor != null) { cursor.close(); } }
    }

    // -------------------------------------------------------------------------

    /** Validates parameters that are meant to be passed into SQLCipher queries. */
    private void validateInput(String queryString, String[] queryParameters)
    {
        String className = getClass().getSimpleName();
        // Both null means no filter. Passing only one of the two is rejected.
        if ( (queryString == null) ^ (queryParameters == null) ) { throw new RuntimeException(new IllegalArgumentException(className + ": Developer error; queryString and queryParameters must either be both null, or both non-null. ")); }

        if (queryString != null)
        {
            // "?" is a regex metacharacter, so it is quoted to match literally.
            Pattern pattern = Pattern.compile( Pattern.quote("?") );
            Matcher matcher = pattern.matcher(queryString);

            int count = 0;
            // Counts every question mark in the text, including any inside string literals, so
            // inline literals must not contain one.
            while (matcher.find()) { count++; }
            if (count <= 0) { throw new RuntimeException(new IllegalArgumentException(className + ": Developer error; queryString was non-null, but did not contain a question mark (a query parameter). ")); }

            // E.g. "a = ? AND b = ?" with a one-element array fails here rather than inside
            // SQLCipher.
            if (count != queryParameters.length)
            {
                String exceptionMessage = "Developer error; The number of parameters in queryString (" + count + ") did not match the number of parameters in queryParameters (" + queryParameters.length + "). ";
                throw new RuntimeException(new IllegalArgumentException(className + ": " + exceptionMessage));
            }
        }

        return;
    }

    // -------------------------------------------------------------------------

    /** SQLCipher version of counting records.
     * @return  The number of records that satisfy 'whereClause' and 'whereClauseParameters'. */
    @SuppressWarnings("SameParameterValue")
    protected int countRecords(String whereClause, String[] whereClauseParameters)
    {
        validateInput(whereClause, whereClauseParameters);

        Cursor cursor = null;
        try
        {
            String rawQuery = "SELECT COUNT(*)"
                            + " FROM " + getTableName()
                            + (whereClause == null ? "" : " WHERE " + whereClause);

            cursor = database.rawQuery(rawQuery, whereClauseParameters);
            // COUNT(*) always yields exactly one row, so the result is read without checking
            // moveToFirst.
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
        finally
        { if (cursor != null) { cursor.close(); } }
    }

    // -------------------------------------------------------------------------

    /** SQLCipher version of creating or updating a record.
     * @param object
     * @return  The ID of the created or updated record. */
    protected long createOrUpdateRecord(Object object)
    {
        // On pruned tables old rows are removed before every write, so they disappear only when
        // new rows are added.
        if (shouldPrune) { pruneDataIfNeeded(); }

        ContentValues contentValues = DatabaseRecordTransformer.contentValuesFromObject(object);

        // On a key conflict the existing row is replaced, so one call serves both insert and
        // update.
        int conflictAlgorithm = SQLiteDatabase.CONFLICT_REPLACE;
        long id = database.insertWithOnConflict(getTableName(), null, contentValues, conflictAlgorithm);
        // A negative row id means the insert failed. It is logged and turned into an unchecked
        // exception.
        if ( id < 0 )
        {
            String errorTag = "Database";
            AppLog.e(errorTag, "Error occurred when inserting into " + getTableName());
            throw new RuntimeException("Failed to insert " + recordType.getSimpleName() + " record into database. ");
        }

        return id;
    }

    // -------------------------------------------------------------------------

    /** SQLCipher version of deleting all records. */
    protected void deleteRecords()
    { deleteRecords(null, null); }

    // -------------------------------------------------------------------------

    /** SQLCipher version of deleting records. */
    protected void deleteRecords(String whereClause, String[] whereClauseParameters)
    {
        String table = getTableName();

        // A null clause and null parameters delete every row.
        database.delete(table, whereClause, whereClauseParameters);
    }

    // -------------------------------------------------------------------------

    public void printTable()
    {
        Cursor cursor = null;
        String rawQuery = "SELECT * FROM " + getTableName();

        try
        {
            cursor = database.rawQuery(rawQuery, null);
            if (cursor == null) { return; }

            boolean containsRecord = cursor.moveToFirst();

            if (!containsRecord) { System.out.println("No entries to print in table: " + getTableName()); return; }

            String entry;
            System.out.println("Printing table: " + getTableName());

            int columnCount = cursor.getColumnCount();
            do
            {
                entry = "";
                for (int i = 0; i < columnCount; i++)
                {
                    String value;
                    String columnName = cursor.getColumnName(i);

                    switch ( cursor.getType(i) )
                    {
                        case Cursor.FIELD_TYPE_FLOAT:   { value = cursor.getFloat(i) + ""; break; }
                        case Cursor.FIELD_TYPE_INTEGER: { value = cursor.getInt(i) + ""; break; }
                        case Cursor.FIELD_TYPE_STRING:  { value = cursor.getString(i) + ""; break; }
                        case Cursor.FIELD_TYPE_BLOB:    { value = "byte array of size: " + cursor.getBlob(i).length; break; }

                        // Null column values print as empty.
                        default: value = ""; break;
                    }

                    entry += columnName + " = " + value + ", ";
                }

                System.out.println(entry);
            } while( cursor.moveToNext() );
        }
        finally
        { if (cursor != null) { cursor.close(); } }
    }

    // -------------------------------------------------------------------------

    public int readHighestRecordID()
    { return readMinOrMaxRecordID("MAX"); }

    // -------------------------------------------------------------------------

    public int readLowestRecordID()
    { return readMinOrMaxRecordID("MIN"); }

    // -------------------------------------------------------------------------

    /** SQLCipher version of reading all records. */
    protected List readRecords()
    { return readRecords(null, null); }

    // -------------------------------------------------------------------------

    /** SQLCipher version of reading records that satisfy 'queryString' and 'queryParameters'. */
    @SuppressWarnings("WeakerAccess")
    protected List readRecords(String queryString, String[] queryParameters)
    { return readRecords(queryString, queryParameters, null); }

    // -------------------------------------------------------------------------

    /** SQLCipher version of reading records that satisfy 'queryString' and 'queryParameters'.
     * @param   queryString         SQL where statement passed in to the 'selection' parameter of the query.
     * @param   queryParameters     Array of values to prepare statements dynamically passed in to the 'selectionArgs' parameter of the query.
     * @param   orderBy             [Optional] How the results from the query should be ordered. Pass null if you don't want ordering.
     * @return  List of Objects. */
    protected List readRecords(String queryString, String[] queryParameters, String orderBy)
    { return readRecords(queryString, queryParameters, orderBy, -1); }

    // -------------------------------------------------------------------------

    /** SQLCipher version of reading records that satisfy 'queryString' and 'queryParameters'.
     * @param   queryString         SQL where statement passed in to the 'selection' parameter of the query.
     * @param   queryParameters     Array of values to prepare statements dynamically passed in to the 'selectionArgs' parameter of the query.
     * @param   orderBy             [Optional] How the results from the query should be ordered. Pass null if you don't want ordering.
     * @param   limit               [Optional] Limits the maximum number of records returned. Pass -1 if you don't want a limit.
     * @return  List of Objects. */
    @SuppressWarnings("unchecked")
    protected List readRecords(String queryString, String[] queryParameters, String orderBy, int limit)
    {
        validateInput(queryString, queryParameters);
        List objects = new ArrayList();

        Cursor cursor = null;
        try
        {
            String table = getTableName();
            String[] columns = null;
            String having = null;
            String groupBy = null;
            // A limit of zero or less means no limit.
            String limitCMD = limit <= 0 ?  null : Integer.toString(limit);
            cursor = database.query(table, columns, queryString, queryParameters, groupBy, having, orderBy, limitCMD);

            // An empty result gives an empty list, never null.
            if (cursor.moveToFirst())
            {
                do {
                    // Each row becomes an instance of recordType, which is why callers can cast
                    // the raw list to that type.
                    Object object = DatabaseRecordTransformer.objectFromCursor(cursor, recordType);
                    objects.add(object);
                } while (cursor.moveToNext());
            }
        }
        finally
        { if (cursor != null) { cursor.close(); } }

        return objects;
    }

    // -------------------------------------------------------------------------

    protected List readRecordsBasedOnTime(String columnName, long startTimeInSeconds, long endTimeInSeconds)
    { return readRecordsBasedOnTime(columnName, startTimeInSeconds, endTimeInSeconds, columnName + " ASC"); }

    // -------------------------------------------------------------------------

    protected List readRecordsBasedOnTime(String columnName, long startTimeInSeconds, long endTimeInSeconds, String orderBy)
    {
        // Both bounds are inclusive.
        String queryString = columnName + " >= ? AND " + columnName + " <= ?";
        String [] queryStringParameters = new String[] { Long.toString(startTimeInSeconds), Long.toString(endTimeInSeconds) };
        return readRecords(queryString, queryStringParameters, orderBy);
    }

    // -------------------------------------------------------------------------

    /**
     * @param   startRecordID   The earliest record ID (inclusive).
     * @param   endRecordID     The latest record ID (inclusive).
     * @return  The records from startRecordID to endRecordID. */
    public List readRecordsByID(int startRecordID, int endRecordID)
    {
        String columnName = "record_id";
        // Inclusive on both ends, e.g. 5 and 7 return IDs 5, 6 and 7.
        String queryString = columnName + " >= ? AND " + columnName + " <= ?";
        String[] queryParameters = new String[] { Integer.toString(startRecordID), Integer.toString(endRecordID) };

        return readRecords(queryString, queryParameters);
    }

    // -------------------------------------------------------------------------

    /** @return The record with the highest value in the given column, or null if the table is empty. */
    protected Object readTopRecord(String orderColumnName)
    {
        // Descending order with a limit of 1 yields the highest value. Among ties, any one row may
        // be returned.
        String orderQuery = orderColumnName + " DESC";
        List lastRecord = readRecords(null, null, orderQuery, 1);
        boolean foundRecord = lastRecord.size() > 0;
        return foundRecord ? lastRecord.get(0) : null;
    }

    // -------------------------------------------------------------------------

    /** SQLCipher version of resetting a table. */
    public void resetTable()
    {
        // Deletes all rows, then reruns setup so subclasses can reseed defaults. AlertStateTable
        // restores one record per kind here.
        database.delete(getTableName(), null, null);
        setupTableIfNeeded();
    }

    // -------------------------------------------------------------------------

    /** Calling this method during construction is the intended usage of the method. */
    protected void setupTableIfNeeded()
    {
        // Runs on every construction and reset, so the setup statement must succeed when the table
        // already exists.
        String setupString = DatabaseRecordTransformer.getSetupStringForClassType(recordType);
        database.execSQL(setupString);
    }
}
