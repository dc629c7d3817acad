package com.fendaria.cgm.test.api;

import java.util.ArrayList;

/**
 * The connection times (seconds) and the commands queued for that connection.
 */
public final class SimConnectCreateResponse
{
    private final long systemTime;
    private final long transmitterTime;
    private final ArrayList<SimCommand> commands;

    public SimConnectCreateResponse(long systemTime, long transmitterTime, ArrayList<SimCommand> commands) {
        this.systemTime = systemTime;
        this.transmitterTime = transmitterTime;
        this.commands = commands;
    }
}
