/*
 * Stores transmitter info records and returns the one ranked top by record_id.
 */
package com.fendaria.platform_database.database.tables;

import com.fendaria.cgm.database.TransmitterInfoDatabaseOperations;
import com.fendaria.cgm.model.TransmitterInfo;

import net.sqlcipher.database.SQLiteDatabase;

public class TransmitterInfoTable extends BaseTable implements TransmitterInfoDatabaseOperations {

    public TransmitterInfoTable(SQLiteDatabase database) {
        super(database, TransmitterInfo.class, false);
    }

    /**
     * Only delegates to the base method; it is declared public so callers outside the class
     * hierarchy can set the table up.
     */
    @Override
    public void setupTableIfNeeded() {
        super.setupTableIfNeeded();
    }

    @Override
    public void createTransmitterInfoRecord(TransmitterInfo transmitterInfo) {
        createOrUpdateRecord(transmitterInfo);
    }

    @Override
    public TransmitterInfo readLatestTransmitterInfoRecord() {
        // Ranks rows by record_id rather than by a timestamp.
        return (TransmitterInfo) readTopRecord("record_id");
    }
}
