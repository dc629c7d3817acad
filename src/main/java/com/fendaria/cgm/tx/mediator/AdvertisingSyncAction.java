package com.fendaria.cgm.tx.mediator;

import com.fendaria.cgm.tx.backfill.AdvertisingResponse;
import com.fendaria.cgm.tx.backfill.RequestBuilder;

/**
 * Sets how the transmitter advertises: every second (1024 units of 1/1024 s), and how often it
 * opens for a connection: every 300 s, the operating interval. A refusal is only a warning.
 */
final class AdvertisingSyncAction extends ControlPointAction {
    private static final int ADVERTISING_INTERVAL = 1024;
    private static final int GATT_INTERVAL_SECONDS = 300;

    AdvertisingSyncAction(final ConnectSession data) {
        super(data, ConnectStep.AdvertisingSyncStart, ConnectStep.AdvertisingSyncEnd);
    }

    @Override
    final void begin(final BleLink ble) {
        send(ble, RequestBuilder.createAdvertisingConfigRequest(ADVERTISING_INTERVAL, GATT_INTERVAL_SECONDS));
    }

    @Override
    public final void deliver(final BleLink ble, final byte[] payload) {
        AdvertisingResponse response = new AdvertisingResponse(payload);
        if (!response.isCommandStatusSuccess()
                || response.getAdvertisingResponse() != AdvertisingResponse.EXPECTED_ADVERTISING_RESPONSE) {
            m_data.addWarning("Advertising configuration refused");
        }
        finish();
    }
}
