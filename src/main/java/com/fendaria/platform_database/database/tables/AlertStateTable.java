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
        // Takes the first match with no ordering, or null if no row exists for the kind.
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public List<AlertStateRecord> readAlertStateRecords()
    { return readRecords(); }

    @Override
    public void setupTableIfNeeded()
    {
        // The table must exist before the checks below read from it.
        super.setupTableIfNeeded();

        // Seeds each kind that has no row yet, so a kind added later also gets one in an already
        // populated table.
        for (AlertKind alertKind : AlertKind.values())
        {
            if (readRecords(COLUMN_ALERT_TYPE + " = ?", new String[] {alertKind.name()}).isEmpty())
            { createOrUpdateRecord(AlertStateRecord.createGeneralAlertStateRecord(alertKind, AlertState.AlertStateInactive, SystemTime.Unknown, SystemTime.Unknown, SystemTime.Min, 0, 0)); }
        }
    }

    @Override
    public void updateAlertStateRecord(AlertStateRecord alert)
    { createOrUpdateRecord(alert); }
}
