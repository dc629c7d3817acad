package com.fendaria.platform_database.database.tables;

import com.fendaria.cgm.database.AlertStateDatabaseOperations;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.model.AlertStateRecord;
import com.fendaria.cgm.model.enums.AlertKind;
import com.fendaria.cgm.model.enums.AlertState;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Table of alert states, keyed by the alert_type column holding the AlertKind name.
 */
public class AlertStateTable extends BaseTable implements AlertStateDatabaseOperations
{
    private static final String COLUMN_ALERT_TYPE = "alert_type";

    public AlertStateTable(SQLiteDatabase database)
    { super(database, AlertStateRecord.class, false); }

    @Override
    public AlertStateRecord readAlertStateRecord(AlertKind alertKind)
    {
        List<AlertStateRecord> list = readRecords(COLUMN_ALERT_TYPE + " = ?", new String[] {alertKind.name()});
        // Takes the first match with no ordering. If no row exists for the kind, get(0) throws
        // IndexOutOfBoundsException.
        AlertStateRecord lastStoredRecord = list.get(0);
        return lastStoredRecord;
    }

    @Override
    public List<AlertStateRecord> readAlertStateRecords()
    { return readRecords(); }

    @Override
    public void setupTableIfNeeded()
    {
        // The table must exist before the emptiness check below reads from it.
        super.setupTableIfNeeded();

        // Seeds only when the table is entirely empty, so a kind added later gets no row in an
        // already populated table.
        boolean noAlertStateRecordsExist = readRecords(null, null).size() == 0;
        if (noAlertStateRecordsExist)
        {
            for (AlertKind alertKind : AlertKind.values())
            { createOrUpdateRecord(AlertStateRecord.createGeneralAlertStateRecord(alertKind, AlertState.AlertStateInactive, SystemTime.Unknown, SystemTime.Unknown, SystemTime.Min, 0, 0)); }
        }
    }

    @Override
    public void updateAlertStateRecord(AlertStateRecord alert)
    { createOrUpdateRecord(alert); }
}
