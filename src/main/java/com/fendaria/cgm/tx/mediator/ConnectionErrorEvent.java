package com.fendaria.cgm.tx.mediator;

import com.fendaria.cgm.model.TransmitterId;

/**
 * Connection status event which tracks possible connection errors.
 */
public final class ConnectionErrorEvent {

    /** Transmitter that sent the event. */
    private final TransmitterId m_transmitterId;

    /** Is the transmitter error unrecoverable? */
    private final boolean m_isTransmitterUnrecoverableError;

    /** Transmitter provides basic status code. */
    private final byte m_transmitterStatusCode;

    /** Creates a new event. */
    ConnectionErrorEvent(final TransmitterId transmitterId,
                         final boolean isTransmitterUnrecoverableError,
                         final byte transmitterStatusCode) {
        // Package-private constructor: outside the package, events are obtained through
        // ConnectionErrorEventBuilder. No argument is checked.
        m_transmitterId = transmitterId;
        m_isTransmitterUnrecoverableError = isTransmitterUnrecoverableError;
        m_transmitterStatusCode = transmitterStatusCode;
    }

    /** Transmitter that sent the event. */
    public final TransmitterId getTransmitterId() {
        return m_transmitterId;
    }

    /** Transmitter provided status code. */
    public final byte getTransmitterStatusCode() {
        return m_transmitterStatusCode;
    }

    /** Is the error from the transmitter unrecoverable? */
    public final boolean isTransmitterUnrecoverableError() {
        return m_isTransmitterUnrecoverableError;
    }

    /** {@inheritDoc} */
    @Override
    public final  String toString() {
        StringBuilder builder = new StringBuilder();

        // The status code prints as a signed byte, so values above 0x7f come out negative, e.g.
        // 0x80 prints as -128.
        builder.append("{")
              .append("transmitterId=").append(m_transmitterId)
              .append(", isTransmitterUnrecoverableError=").append(m_isTransmitterUnrecoverableError)
              .append(", transmitterStatusCode=").append(m_transmitterStatusCode)
        .append("}");

        return builder.toString();
    }
}
