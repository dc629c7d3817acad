package com.fendaria.cgm.test.api;

/**
 * Asks for the commands a connection at the given display and transmitter times (seconds) would
 * send.
 */
public final class SimConnectCreateRequest
{
    private long displayTime;
    private long transmitterTime;

    public long getDisplayTime() {
        return displayTime;
    }

    public long getTransmitterTime() {
        return transmitterTime;
    }
}
