/*
 * Stores calibration bound records, never pruned on insert, and returns the newest one by system
 * time stamp.
 */
package com.fendaria.platform_database.database.tables;

import com.fendaria.cgm.database.CalBoundsDatabaseOperations;
import com.fendaria.cgm.model.CalBounds;

import net.sqlcipher.database.SQLiteDatabase;

public class CalBoundsTable extends BaseTable implements CalBoundsDatabaseOperations
{
    private static String COLUMN_SYSTEM_TIME_STAMP = "system_time_stamp";

    // -------------------------------------------------------------------------

    public CalBoundsTable(SQLiteDatabase database)
    { super(database, CalBounds.class, false); }

    // -------------------------------------------------------------------------

    @Override
    public void createCalBoundsRecord(CalBounds calBounds)
    { createOrUpdateRecord(calBounds); }

    // -------------------------------------------------------------------------

    @Override
    public CalBounds readLatestCalBoundsRecord()
    {
        // Sorts by system_time_stamp descending with a limit of one, giving the row with the
        // largest stamp or null on an empty table.
        return (CalBounds) readTopRecord(COLUMN_SYSTEM_TIME_STAMP);
    }
}
