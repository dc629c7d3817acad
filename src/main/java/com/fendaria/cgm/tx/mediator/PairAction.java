/*
 * Ends the pair step at once when the phone and transmitter are already bonded. Otherwise it
 * starts bonding and ends the step when GattCallbackHandler forwards the bond event to onBonded.
 */
package com.fendaria.cgm.tx.mediator;

/** Bonds the phone with the transmitter, unless they are bonded already. */
final class PairAction extends ConnectAction {
    private final ConnectSession m_data;

    PairAction(final ConnectSession data) {
        m_data = data;
    }

    @Override
    public final boolean isComplete() {
        return ConnectStep.PairEnd == m_data.getConnectStep();
    }

    @Override
    public final void onBonded(final BleLink ble) {
        m_data.setConnectStep(ConnectStep.PairEnd);
    }

    @Override
    public final void start(final BleLink ble) {
        m_data.setConnectStep(ConnectStep.PairStart);
        // Completing inside start lets the handler's loop move straight on to the next step.
        if (ble.isBonded()) {
            m_data.setConnectStep(ConnectStep.PairEnd);
        } else {
            ble.createBond();
        }
    }
}
