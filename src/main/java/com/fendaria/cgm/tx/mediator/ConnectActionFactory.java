/*
 * Turns a connection step into a new ConnectAction bound to the given session, giving the mediator
 * one entry point for every stage of a transmitter connection. Each call builds a new action. The
 * only shared state is the static random source, which is passed to authentication actions alone.
 * A step with no case here makes the method throw.
 */
package com.fendaria.cgm.tx.mediator;

/** Factory for connect actions. */
final class ConnectActionFactory {
    /** Random source for the connection module. */
    private static RandomSource random = new SecureRandomSource();

    /** Create the requested connect action for the connection module. */
    public static ConnectAction createAction(final ConnectStep step,
        final ConnectSession connectionData) {

        // A null step throws NullPointerException at the switch itself, before any case or the
        // IllegalArgumentException below is reached.
        switch(step) {
            case ServiceDiscoveryStart:
                return new ServiceDiscoveryAction(connectionData);
            case AuthenticationStart:
                // All authentication actions created here share this one random source instance.
                return new AuthenticationAction(connectionData, random);
            case PairStart:
                return new PairAction(connectionData);
            case SecureLinkSubscribeStart:
                return new SecureLinkSubscribeAction(connectionData);
            case AdvertisingSyncStart:
                return new AdvertisingSyncAction(connectionData);
            case AuthenticationExchangeStart:
                return new AuthenticationExchangeAction(connectionData);
            case CgmTimeStart:
                return new CgmTimeAction(connectionData);
            case TxInfoStart:
                return new TxInfoAction(connectionData);
            case CgmCommandStart:
                return new CgmCommandAction(connectionData);
            case CgmQueryStart:
                return new CgmQueryAction(connectionData);
            case BackfillStart:
                return new BackfillAction(connectionData);
            case TxBatteryStart:
                return new TxBatteryAction(connectionData);
            case DisconnectStart:
                return new DisconnectAction(connectionData);
            default:
                break;
        }
        // Reached for any step with no case, such as DisconnectEnd, because default only breaks
        // out of the switch.
        throw new IllegalArgumentException("Unknown action: " + step);
    }
}
