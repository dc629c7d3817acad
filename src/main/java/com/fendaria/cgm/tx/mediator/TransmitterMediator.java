package com.fendaria.cgm.tx.mediator;

/**
 * Entry point for transmitter communication. Callers register CommunicationCallback listeners for
 * events and supply connection data through a ConnectionCriteriaProvider. They can also turn the
 * communication loop on or off and query its state.
 */
public interface TransmitterMediator {

    /**
     * Register a requester to receive communication events.
     *
     * @param callback  the communication callback.
     */
    void registerCommunicationCallback(CommunicationCallback callback);

    /**
     * Unregister a requester from receiving communication events.
     *
     * @param callback  the communication callback.
     */
    void unregisterCommunicationCallback(CommunicationCallback callback);

    /**
     * Set the criteria provider.
     *
     * @param connectionCriteriaProvider  the criteria provider.
     */
    void setConnectionCriteriaProvider(ConnectionCriteriaProvider connectionCriteriaProvider);

    /**
     * Unset the criteria provider.
     */
    void unsetConnectionCriteriaProvider();

    /**
     * Tear down the mediator.
     */
    void teardown();

    /**
     * Enable the communication loop.
     */
    void enableCommunicationLoop();

    /**
     * Disable the communication loop.
     */
    void disableCommunicationLoop();

    /**
     * Returns true if communication is enabled.
     *
     * @return  true if communication is enabled.
     */
    boolean isCommunicationLoopEnabled();

    /**
     * Check if bluetooth is on.
     *
     * @return whether bluetooth is on.
     */
    boolean isBluetoothOn();
}
