/*
 * Keeps one stored row for each of the six alert kinds. The rows are seeded with defaults the
 * first time an empty table is set up, and they are read back as a whole AlertSettings object.
 * Single alerts are looked up by their alert_type name, and every alert can be reset to its
 * default.
 */
package com.fendaria.platform_database.database.tables;

import com.fendaria.cgm.database.UserAlertDatabaseOperations;
import com.fendaria.cgm.model.AlertSettings;
import com.fendaria.cgm.model.UserAlertProperties;
import com.fendaria.cgm.model.enums.AlertKind;

import java.util.List;
import java.util.Locale;

import net.sqlcipher.database.SQLiteDatabase;

public class UserAlertTable extends BaseTable implements UserAlertDatabaseOperations {

    /**
     * Matches the six alert kinds seeded in setupTableIfNeeded and written by
     * resetTableToFactoryDefaults.
     */
    private static final int EXPECTED_NUMBER_OF_ALERTS = 6;

    public UserAlertTable(SQLiteDatabase database) {
        super(database, UserAlertProperties.class, false);
    }

    @Override
    protected void setupTableIfNeeded() {
        super.setupTableIfNeeded();

        List<UserAlertProperties> records = readRecords(null, null);
        // Seeding happens only when the table is completely empty. A table that holds some but not
        // all six rows is left as it is, and readUserAlertRecords will then throw.
        if (records.size() == 0) {
            createOrUpdateRecord(UserAlertProperties.getDefaultUserAlert(AlertKind.UrgentLowGlucose));
            createOrUpdateRecord(UserAlertProperties.getDefaultUserAlert(AlertKind.UserSelectLowGlucose));
            createOrUpdateRecord(UserAlertProperties.getDefaultUserAlert(AlertKind.UserSelectHighGlucose));
            createOrUpdateRecord(UserAlertProperties.getDefaultUserAlert(AlertKind.RateUpAlarm));
            createOrUpdateRecord(UserAlertProperties.getDefaultUserAlert(AlertKind.RateDownAlarm));
            createOrUpdateRecord(UserAlertProperties.getDefaultUserAlert(AlertKind.OutOfRange));
        }
    }

    private boolean areNumberUserAlertsInDatabaseValid(List<UserAlertProperties> alertRecords) {
        return alertRecords.size() == EXPECTED_NUMBER_OF_ALERTS;
    }

    @Override
    public UserAlertProperties readUserAlertRecord(AlertKind alertKind) {
        String whereClause = "alert_type = ?";
        // The where value is the enum name, the same form deleteUserAlertRecordForTesting uses for
        // alert_type.
        String[] whereClauseArguments = new String[] { alertKind.name() };
        List<UserAlertProperties> userAlerts = readRecords(whereClause, whereClauseArguments);
        // When no row matches, get(0) on the empty list throws IndexOutOfBoundsException instead
        // of returning null.
        return userAlerts.get(0);
    }

    @Override
    public void updateUserAlertRecord(UserAlertProperties userAlertProperties) {
        createOrUpdateRecord(userAlertProperties);
    }

    @Override
    public AlertSettings readUserAlertRecords() {
        List<UserAlertProperties> alertRecords = readRecords(null, null);

        // The count must be exactly six; five or seven rows both throw IllegalStateException.
        if(!areNumberUserAlertsInDatabaseValid(alertRecords)) {
            String exceptionMessage = String.format(Locale.ENGLISH, "alert settings in database are not valid. Expected six. Actual: %d", alertRecords.size());
            throw new IllegalStateException(exceptionMessage);
        }

        // Starts from the default settings and overlays each stored row on them.
        AlertSettings alertSettings = AlertSettings.getDefaultAlertSettings();

        for(UserAlertProperties alertRecord : alertRecords) {
            alertSettings.updateAlertProperties(alertRecord);
        }

        return alertSettings;
    }

    @Override
    public void deleteUserAlertRecordForTesting() {
        for(UserAlertProperties userAlert : AlertSettings.getDefaultAlertSettings().getAllUserAlertProperties()) {
            String whereClause = "alert_type = ?";
            String[] whereClauseArguments = new String[] { userAlert.getAlertType().name() };
            // Deletes by the alert type of each default entry, so only rows whose type appears in
            // the default settings are removed.
            deleteRecords(whereClause, whereClauseArguments);
        }
    }

    public void resetTableToFactoryDefaults() {
        // Writes the six defaults through createOrUpdateRecord without deleting first, so any
        // extra rows already stored stay in the table.
        createOrUpdateRecord(UserAlertProperties.getDefaultUserAlert(AlertKind.UrgentLowGlucose));
        createOrUpdateRecord(UserAlertProperties.getDefaultUserAlert(AlertKind.UserSelectLowGlucose));
        createOrUpdateRecord(UserAlertProperties.getDefaultUserAlert(AlertKind.UserSelectHighGlucose));
        createOrUpdateRecord(UserAlertProperties.getDefaultUserAlert(AlertKind.RateUpAlarm));
        createOrUpdateRecord(UserAlertProperties.getDefaultUserAlert(AlertKind.RateDownAlarm));
        createOrUpdateRecord(UserAlertProperties.getDefaultUserAlert(AlertKind.OutOfRange));
    }
}
