package com.fendaria.cgm.test.api;

import com.fendaria.cgm.model.CgmCommand;

/**
 * A queued command as the test harness sees it: its type, its system and transmitter times
 * (seconds) and, for a calibration, the blood glucose value.
 */
public final class SimCommand
{
    private final CgmCommand.CommandType commandType;
    private final long systemTime;
    private final long transmitterTime;
    private final int bg;

    private SimCommand(CgmCommand.CommandType commandType, long systemTime, long transmitterTime, int bg) {
        this.commandType = commandType;
        this.systemTime = systemTime;
        this.transmitterTime = transmitterTime;
        this.bg = bg;
    }

    public static SimCommand createStartSensor(long systemTime, long transmitterTime) {
        return new SimCommand(CgmCommand.CommandType.StartSensor, systemTime, transmitterTime, 0);
    }

    public static SimCommand createStopSensor(long systemTime, long transmitterTime) {
        return new SimCommand(CgmCommand.CommandType.StopSensor, systemTime, transmitterTime, 0);
    }

    public static SimCommand createCalibrate(long systemTime, long transmitterTime, int bg) {
        return new SimCommand(CgmCommand.CommandType.Calibrate, systemTime, transmitterTime, bg);
    }
}
