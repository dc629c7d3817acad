package com.fendaria.cgm.tx.mediator;

/** Provides transmitter session information to the BLE controller. */
public interface ConnectionProvider {
    /** Collects transmitter session information. */
    ConnectCriteria getConnection();
}
