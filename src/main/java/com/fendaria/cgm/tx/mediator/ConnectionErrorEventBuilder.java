package com.fendaria.cgm.tx.mediator;

import com.fendaria.cgm.model.TransmitterId;

/** Connection error event builder. */
public final class ConnectionErrorEventBuilder {

    /** Transmitter that sent the event. */
    private TransmitterId m_transmitterId;

    /** Is the transmitter error unrecoverable? */
    private boolean m_isTransmitterUnrecoverableError;

    /** Transmitter provides basic status code. */
    private byte m_transmitterStatusCode;

    /** Create the connection status event from the builder. */
    public final ConnectionErrorEvent createEvConnectionError() {
        // Unset fields stay at their defaults: null transmitter id, false and status 0. The
        // builder can be reused, and each call makes a new event from the current values.
        return new ConnectionErrorEvent(
            m_transmitterId,
             m_isTransmitterUnrecoverableError,
            m_transmitterStatusCode);
    }

    /**
     * Sets the isTransmitterUnrecoverableError for the builder.
     *
     * @param isTransmitterUnrecoverableError new value
     * @return this builder for chaining
     */
    public final ConnectionErrorEventBuilder setIsTransmitterUnrecoverableError(final boolean isTransmitterUnrecoverableError) {
        m_isTransmitterUnrecoverableError = isTransmitterUnrecoverableError;
        return this;
    }

    /**
     * Sets the transmitterId for the builder.
     *
     * @param transmitterId new value
     * @return this builder for chaining
     */
    public final ConnectionErrorEventBuilder setTransmitterId(final TransmitterId transmitterId) {
        m_transmitterId = transmitterId;
        return this;
    }

    /**
     * Sets the transmitterStatusCode for the builder.
     *
     * @param transmitterStatusCode new value
     * @return this builder for chaining
     */
    public final ConnectionErrorEventBuilder setTransmitterStatusCode(final byte transmitterStatusCode) {
        m_transmitterStatusCode = transmitterStatusCode;
        return this;
    }

}
