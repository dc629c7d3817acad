/*
 * Stores string values by key and reads them back with a key-equality filter, through the
 * BaseTable helpers.
 */
package com.fendaria.platform_database.database.tables;

import com.fendaria.cgm.database.KeyValueDatabaseOperations;
import com.fendaria.cgm.model.KeyValuePair;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class KeyValueTable extends BaseTable implements KeyValueDatabaseOperations {

    public KeyValueTable(SQLiteDatabase database) {
        super(database, KeyValuePair.class, false);
    }

    @Override
    public void createOrUpdateKeyValue(String key, String value) {
        // The pair is handed to createOrUpdateRecord as is, so writing a key that already exists
        // goes through the same call as writing a new one.
        KeyValuePair keyValuePair = new KeyValuePair(key, value);
        createOrUpdateRecord(keyValuePair);
    }

    @Override
    public String readKeyValue(String key) {
        String whereClause = "key" + " = ?";
        String[] whereClauseArguments = new String[] { key };
        List<KeyValuePair> keyValueList = readRecords(whereClause, whereClauseArguments);
        // Returns null when no row matches. If several rows match, the value from the first row
        // returned is used.
        if(keyValueList.size() <= 0) {
            return null;
        }

        return keyValueList.get(0).getValue();
    }
}
