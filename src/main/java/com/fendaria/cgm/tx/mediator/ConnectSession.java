package com.fendaria.cgm.tx.mediator;

import com.fendaria.cgm.logging.AppLog;
import com.fendaria.cgm.model.CgmCommand;
import com.fendaria.cgm.model.Glucose;
import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.model.TransmitterInfo;
import com.fendaria.cgm.time.RtcSyncTime;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.time.TransmitterSyncTime;
import com.fendaria.cgm.time.TransmitterTime;
import com.fendaria.cgm.tx.backfill.CalBoundsResponse;
import com.fendaria.cgm.tx.backfill.EgvResponse;
import com.fendaria.cgm.tx.backfill.RequestBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * One transmitter connection: what the provider gave for it, the step it has reached and what its
 * steps collected. The actions fill the package fields; the mediator reads them when it ends.
 */
final class ConnectSession {
    private final RtcSyncTime m_connectTime;
    private final String m_deviceAddress;
    private final List<String> m_warnings = new ArrayList<>();
    private ConnectStep m_connectStep = null;
    private boolean m_isFailed = false;

    /** Replaced by TxInfoAction when the stored one has no details. */
    TransmitterInfo m_transmitterInfo;
    final List<CgmCommand> m_commands;
    final BackfillCriteria m_backfillCriteria;

    /** The app's keys; AuthenticationExchangeAction replaces them when the transmitter takes a new key. */
    String m_primaryKey;
    String m_secondaryKey;
    SystemTime m_authenticationTimestamp;
    /** Made by AuthenticationAction when the transmitter does not hold the primary key. */
    String m_newKey = null;

    byte m_transmitterStatus = RequestBuilder.TRANSMITTER_STATUS_SUCCESS;
    TransmitterSyncTime m_syncTime = null;
    TransmitterTime m_sessionSignature = null;
    EgvResponse m_egv = null;
    CalBoundsResponse m_calBounds = null;
    CgmCommandResponses m_commandResponses = null;
    List<Glucose> m_backfill = null;
    TransmitterTime m_backfillStart = null;
    boolean m_isLowBattery = false;

    ConnectSession(final RtcSyncTime connectTime, final String deviceAddress, final TransmitterInfo transmitterInfo,
                   final List<CgmCommand> commands, final BackfillCriteria backfillCriteria,
                   final String primaryKey, final String secondaryKey, final SystemTime authenticationTimestamp) {
        m_connectTime = connectTime;
        m_deviceAddress = deviceAddress;
        m_transmitterInfo = transmitterInfo;
        m_commands = commands;
        m_backfillCriteria = backfillCriteria;
        m_primaryKey = primaryKey;
        m_secondaryKey = secondaryKey;
        m_authenticationTimestamp = authenticationTimestamp;
    }

    final RtcSyncTime getConnectTime() {
        return m_connectTime;
    }

    final String getDeviceAddress() {
        return m_deviceAddress;
    }

    final TransmitterId getTransmitterId() {
        return m_transmitterInfo.getTransmitterId();
    }

    final ConnectStep getConnectStep() {
        return m_connectStep;
    }

    final void setConnectStep(final ConnectStep connectStep) {
        m_connectStep = connectStep;
    }

    final void addWarning(final String warning) {
        AppLog.w("TransmitterBLE", m_connectStep + ": " + warning);
        m_warnings.add(warning);
    }

    final List<String> getWarnings() {
        return m_warnings;
    }

    /** The connection cannot go on; GattCallbackHandler disconnects. */
    final void fail(final String reason) {
        addWarning(reason);
        m_isFailed = true;
    }

    final boolean isFailed() {
        return m_isFailed;
    }

    /** Every step up to the disconnect request ran. */
    final boolean isConnectSuccess() {
        return !m_isFailed && m_connectStep != null && m_connectStep.compareTo(ConnectStep.DisconnectStart) >= 0;
    }

    /**
     * The link dropped before the transmitter took part, so the next attempt need not wait for it
     * to free its slot.
     */
    final boolean isImmediateScanValid() {
        return m_connectStep == null || m_connectStep.compareTo(ConnectStep.AuthenticationStart) < 0;
    }
}
