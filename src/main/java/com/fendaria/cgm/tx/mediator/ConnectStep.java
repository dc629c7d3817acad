package com.fendaria.cgm.tx.mediator;

/**
 * Steps of one connection, in the order GattCallbackHandler runs them. Each action starts at its
 * *Start step and is complete at its *End step; the next action begins at the following *Start.
 */
enum ConnectStep {
    ServiceDiscoveryStart, ServiceDiscoveryEnd,
    AuthenticationStart, AuthenticationEnd,
    PairStart, PairEnd,
    SecureLinkSubscribeStart, SecureLinkSubscribeEnd,
    AdvertisingSyncStart, AdvertisingSyncEnd,
    AuthenticationExchangeStart, AuthenticationExchangeEnd,
    CgmTimeStart, CgmTimeEnd,
    TxInfoStart, TxInfoEnd,
    CgmCommandStart, CgmCommandEnd,
    CgmQueryStart, CgmQueryEnd,
    BackfillStart, BackfillEnd,
    TxBatteryStart, TxBatteryEnd,
    DisconnectStart, DisconnectEnd
}
