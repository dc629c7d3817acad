package com.fendaria.cgm.tx.mediator;

import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.tx.backfill.CommandResult;
import com.fendaria.cgm.tx.backfill.RequestBuilder;

/**
 * Hands the transmitter the new app key AuthenticationAction made, if it made one. Once the
 * transmitter accepts, the new key becomes the primary key; a refusal is only a warning.
 */
final class AuthenticationExchangeAction extends ControlPointAction {

    AuthenticationExchangeAction(final ConnectSession data) {
        super(data, ConnectStep.AuthenticationExchangeStart, ConnectStep.AuthenticationExchangeEnd);
    }

    @Override
    final void begin(final BleLink ble) {
        if (m_data.m_newKey == null) {
            finish();
        } else {
            send(ble, RequestBuilder.createChangeToNewAppLevelKeyRequest(m_data.m_newKey));
        }
    }

    @Override
    public final void deliver(final BleLink ble, final byte[] payload) {
        if (new CommandResult(payload).isSuccess()) {
            m_data.m_primaryKey = m_data.m_newKey;
            m_data.m_authenticationTimestamp = SystemTime.getCurrentSystemTime();
        } else {
            m_data.addWarning("New app key refused");
        }
        finish();
    }
}
