/*
 * Queues command records and reads them back either as the newest few by record ID or as pending
 * commands of given types. Pending queries bind the type and state names as parameters and sort by
 * system time stamp, oldest first.
 */
package com.fendaria.platform_database.database.tables;

import com.fendaria.cgm.database.CommandQueueDatabaseOperations;
import com.fendaria.cgm.model.CgmCommand;
import com.fendaria.cgm.model.CgmCommand.CommandState;
import com.fendaria.cgm.model.CgmCommand.CommandType;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class CommandQueueTable extends BaseTable implements CommandQueueDatabaseOperations
{
    private final String COMMAND_TYPE_COLUMN        = "command_type";
    private final String COMMAND_STATE_COLUMN       = "command_state";
    private final String SYSTEM_TIME_STAMP_COLUMN   = "system_time_stamp";

    public CommandQueueTable(SQLiteDatabase database)
    { super(database, CgmCommand.class, false); }

    @Override
    public void createCommandRecord(CgmCommand command)
    { createOrUpdateRecord(command); }

    @Override
    public List<CgmCommand> getLatestCommands(int numCommands)
    {
        // Newest first by record_id; a count of zero or less turns off the limit, so every command
        // is returned.
        String orderBy = "record_id" + " DESC";
        return readRecords(null, null, orderBy, numCommands);
    }

    @Override
    public List<CgmCommand> readPendingCalibrationCommands()
    {
        String queryString = "(" + COMMAND_TYPE_COLUMN + " = ?" + " AND " + COMMAND_STATE_COLUMN + " = ?" + ")";
        String[] queryStringParameters = new String[] { CommandType.Calibrate.name(), CommandState.Pending.name() };

        return readRecords(queryString, queryStringParameters, SYSTEM_TIME_STAMP_COLUMN);
    }

    @Override
    public List<CgmCommand> readPendingStartStopCommands()
    {
        // The parentheses make the Pending check apply to both types; without them AND binds
        // tighter than OR, and a StopSensor command in any state would match.
        String queryString = "(" + COMMAND_TYPE_COLUMN + " = ?" + " OR " + COMMAND_TYPE_COLUMN + " = ?" + ") AND " + COMMAND_STATE_COLUMN + " = ?";
        String[] queryStringParameters = new String[] { CommandType.StartSensor.name(), CommandType.StopSensor.name(), CommandState.Pending.name() };

        return readRecords(queryString, queryStringParameters, SYSTEM_TIME_STAMP_COLUMN);
    }
}
