package com.fendaria.cgm.tx.mediator;

import java.util.UUID;

/** The characteristics of the transmitter's one GATT service. */
enum GattCharacteristic {
    /** Authentication exchange: written and read back. */
    Authentication("3b7f0001-0c4d-4e8a-a6f1-5d2c9e81b0a7"),
    /** Requests, each answered by an indication. */
    CgmControlPoint("3b7f0002-0c4d-4e8a-a6f1-5d2c9e81b0a7"),
    /** Data stream packets, sent as notifications. */
    Backfill("3b7f0003-0c4d-4e8a-a6f1-5d2c9e81b0a7");

    /** The transmitter's service. */
    static final UUID SERVICE = UUID.fromString("3b7f0000-0c4d-4e8a-a6f1-5d2c9e81b0a7");

    /** The descriptor that turns indications and notifications on and off. */
    static final UUID CLIENT_CONFIGURATION = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    final UUID m_uuid;

    GattCharacteristic(final String uuid) {
        m_uuid = UUID.fromString(uuid);
    }
}
