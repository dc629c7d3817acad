/*
 * Keeps JSON posts keyed by sequence number and hands them back in sequence order; a post is
 * removed by its number.
 */
package com.fendaria.platform_database.database.tables;

import com.fendaria.cgm.database.DataPostDatabaseOperations;
import com.fendaria.cgm.model.DataPostKeyValuePair;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class DataPostTable extends BaseTable implements DataPostDatabaseOperations
{
    public DataPostTable(SQLiteDatabase database)
    { super(database, DataPostKeyValuePair.class, false); }

    /**
     * Inserts with replace on conflict, so a row that clashes on a unique column is overwritten
     * rather than failing.
     */
    @Override
    public void createDataPost(long sequenceNumber, String postJson)
    { createOrUpdateRecord(new DataPostKeyValuePair(sequenceNumber, postJson)); }

    @Override
    public void deleteDataPost(long sequenceNumber)
    {
        String columnName = "sequence_number";
        // Removes every row with this number; a number with no row deletes nothing.
        String queryString = columnName + " = ?";
        String[] queryParameters = new String[] { Long.toString(sequenceNumber) };
        deleteRecords(queryString, queryParameters);
    }

    @Override
    public List<String> readDataPosts()
    {
        // Ascending sequence order, so posts come out in the order of their numbers; an empty
        // table yields an empty list.
        String orderBy = "sequence_number" + " ASC";
        List<DataPostKeyValuePair> dataPostKeyValuePairs = readRecords(null, null, orderBy);
        List<String> stringList = new ArrayList<>();
        for (DataPostKeyValuePair dataPostKeyValuePair : dataPostKeyValuePairs)
        { stringList.add( dataPostKeyValuePair.getPostJSON() ); }

        return stringList;
    }
}
