package com.fendaria.cgm.test.api;

/**
 * One failed connection and the transmitter status it ended with.
 */
public final class SimTxConnectError
{
    private boolean transmitterUnrecoverableError;
    private byte transmitterStatusCode;

    public boolean isTransmitterUnrecoverableError() {
        return transmitterUnrecoverableError;
    }

    public byte getTransmitterStatusCode() {
        return transmitterStatusCode;
    }
}
