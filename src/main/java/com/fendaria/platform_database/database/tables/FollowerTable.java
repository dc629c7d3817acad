/*
 * Reads and replaces the stored follower list through the BaseTable helpers.
 */
package com.fendaria.platform_database.database.tables;

import com.fendaria.cgm.database.FollowerDatabaseOperations;
import com.fendaria.cgm.model.Follower;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class FollowerTable extends BaseTable implements FollowerDatabaseOperations {

    public FollowerTable(SQLiteDatabase database) {
        super(database, Follower.class, false);
    }

    @Override
    public List<Follower> readFollowerRecords() {
        return readRecords();
    }

    @Override
    public void setFollowers(List<Follower> followers) {
        // Every existing row is deleted before the new list is written, so an empty list leaves
        // the table empty.
        deleteRecords();

        for(Follower follower : followers) {
            createOrUpdateRecord(follower);
        }
    }
}
