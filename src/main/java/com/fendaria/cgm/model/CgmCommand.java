/*
 * Represents one transmitter command (start sensor, stop sensor or calibrate), its state, its time
 * and the transmitter it targets, stored as a database row. Static factories build each kind of
 * command. createCompletedCommand copies a pending command's fields, record ID included, under a
 * new state. equals compares type, timestamp seconds, state, BG and transmitter ID, ignoring the
 * record ID. hashCode uses only the timestamp seconds, so equal commands always hash alike.
 */
package com.fendaria.cgm.model;

import com.fendaria.cgm.time.SystemTime;

@SuppressWarnings("unused")
public class CgmCommand
{
    @DatabaseColumn("record_id")
    @DatabasePrimaryKey
    private Integer m_recordID;

    @DatabaseColumn("command_type")
    private CommandType m_commandType;

    @DatabaseColumn("system_time_stamp")
    private SystemTime m_timestamp;

    @DatabaseColumn("bg")
    private int m_bg;

    @DatabaseColumn("transmitter_id")
    private TransmitterId m_transmitterId;

    @DatabaseColumn("command_state")
    private CommandState m_state;

    /**
     * The lifecycle state stored with each command. The factories take it from the caller and
     * never set it themselves.
     */
    public static enum CommandState
    {
        None,
        Pending,
        CanceledByUser,
        SentToTransmitter,
        PrunedDueToTooManyBgs
    }

    /**
     * None is never assigned by any factory here.
     */
    public static enum CommandType
    {
        None,
        StartSensor,
        StopSensor,
        Calibrate
    }

    private CgmCommand() { }

    /**
     * This is the only factory that sets a BG. Start and stop commands keep a BG of 0.
     */
    public static CgmCommand createCalibrateCommand(SystemTime timestamp,
                                                    int bg,
                                                    CgmCommand.CommandState state,
                                                    TransmitterId transmitterId)
    {
        CgmCommand command = new CgmCommand();

        command.m_commandType = CommandType.Calibrate;
        command.m_timestamp = timestamp;
        command.m_bg = bg;
        command.m_state = state;
        command.m_transmitterId = transmitterId;

        return command;
    }

    /**
     * Copies record ID, type, timestamp, BG and transmitter ID into a new object with the new
     * state, so storing it replaces the pending row.
     */
    public static CgmCommand createCompletedCommand(CgmCommand pendingCommand,
                                                    CgmCommand.CommandState completedState)
    {
        CgmCommand completedCommand = new CgmCommand();

        // Reads the field directly rather than calling getRecordID, so a null ID is copied through
        // without unboxing.
        completedCommand.m_recordID = pendingCommand.m_recordID;
        completedCommand.m_bg = pendingCommand.getBg();
        completedCommand.m_commandType = pendingCommand.getCommandType();
        completedCommand.m_timestamp = pendingCommand.getTimestamp();
        completedCommand.m_state = completedState;
        completedCommand.m_transmitterId = pendingCommand.getTransmitterId();

        return completedCommand;
    }

    public static CgmCommand createStartCommand(SystemTime timestamp, CgmCommand.CommandState state, TransmitterId transmitterId)
    {
        CgmCommand command = new CgmCommand();

        command.m_commandType = CommandType.StartSensor;
        command.m_timestamp = timestamp;
        command.m_state = state;
        command.m_transmitterId = transmitterId;

        return command;
    }

    public static CgmCommand createStopCommand(SystemTime timestamp, CgmCommand.CommandState state, TransmitterId transmitterId)
    {
        CgmCommand command = new CgmCommand();

        command.m_commandType = CommandType.StopSensor;
        command.m_timestamp = timestamp;
        command.m_state = state;
        command.m_transmitterId = transmitterId;

        return command;
    }

    @Override public boolean equals(Object o)
    {
        boolean result;

        // There is no identity shortcut. A command compared with itself still goes through the
        // field checks below.
        if (o == null || o.getClass() != getClass())
        {
            result = false;
        }
        else
        {
            CgmCommand cmd = (CgmCommand)o;

            // Timestamps match when their seconds match, not by SystemTime equality. Both
            // timestamps and the other command's transmitter ID must be non-null, or this throws
            // NullPointerException.
            if (   cmd.getCommandType() == getCommandType()
                && cmd.getTimestamp().getTimeInSeconds() == getTimestamp().getTimeInSeconds()
                && cmd.getState() == getState()
                && cmd.getBg() == getBg()
                && cmd.getTransmitterId().equals(getTransmitterId()) )
            {
                result = true;
            }
            else
            {
                result = false;
            }
        }

        return result;
    }

    public int getBg()
    {
        return m_bg;
    }

    public CgmCommand.CommandType getCommandType()
    {
        return m_commandType;
    }

    public int getRecordID()
    {
        return m_recordID;
    }

    public CgmCommand.CommandState getState()
    {
        return m_state;
    }

    public SystemTime getTimestamp()
    {
        return m_timestamp;
    }

    public TransmitterId getTransmitterId() { return m_transmitterId; }

    @Override public int hashCode()
    {
        // The seconds are cast to int, so values beyond int range wrap. Equal commands still share
        // a hash, because equals compares those same seconds.
        return (int)m_timestamp.getTimeInSeconds();
    }

    @Override public String toString()
    {
        return "CgmCommand{" +
               "m_recordID=" + m_recordID +
               ", m_commandType=" + m_commandType +
               ", m_timestamp=" + m_timestamp +
               ", m_bg=" + m_bg +
               ", m_transmitterId=" + m_transmitterId +
               ", m_state=" + m_state +
               '}';
    }
}
