/*
 * Describes a failed connection: the transmitter involved, whether the transmitter reported an
 * unrecoverable error, and a status byte. The constructor is private, so instances come only from
 * the nested Builder; a caller sets the fields it knows in any order and then calls
 * createEvConnectionError.
 */
package com.fendaria.cgm.tx.mediator;

import com.fendaria.cgm.model.TransmitterId;

public class EvConnectionError {

    private final TransmitterId m_transmitterId;
    private final boolean m_isTransmitterUnrecoverableError;
    /**
     * A signed Java byte, so a raw value of 0xFF is held and printed by toString as -1.
     */
    private final byte m_transmitterStatusCode;

    private EvConnectionError(
            TransmitterId transmitterId,
            boolean isTransmitterUnrecoverableError,
            byte transmitterStatusCode) {
        m_transmitterId = transmitterId;
        m_isTransmitterUnrecoverableError = isTransmitterUnrecoverableError;
        m_transmitterStatusCode = transmitterStatusCode;
    }

    public TransmitterId getTransmitterId() {
        return m_transmitterId;
    }

    public boolean isTransmitterUnrecoverableError() {
        return m_isTransmitterUnrecoverableError;
    }

    public byte getTransmitterStatusCode() {
        return m_transmitterStatusCode;
    }

    @Override
    public String toString() {
        return "{" +
                "transmitterId=" + m_transmitterId +
                ", isTransmitterUnrecoverableError=" + m_isTransmitterUnrecoverableError +
                ", transmitterStatusCode=" + m_transmitterStatusCode +
                '}';
    }

    /**
     * A field whose setter is never called keeps its Java default: null id, false for the
     * unrecoverable flag, and 0 for the status code.
     */
    public static class Builder {

        private boolean m_isTransmitterUnrecoverableError;
        private TransmitterId m_transmitterId;
        private byte m_transmitterStatusCode;

        public Builder setTransmitterId(TransmitterId transmitterId) {
            m_transmitterId = transmitterId;
            return this;
        }

        public Builder setIsTransmitterUnrecoverableError(boolean isTransmitterUnrecoverableError) {
            this.m_isTransmitterUnrecoverableError = isTransmitterUnrecoverableError;
            return this;
        }

        public Builder setTransmitterStatusCode(byte transmitterStatusCode) {
            m_transmitterStatusCode = transmitterStatusCode;
            return this;
        }

        /**
         * Each call builds a new event from the builder's current values, so the builder can be
         * reused, and a setter call made after this one does not change events already built.
         */
        public EvConnectionError createEvConnectionError() {
            return new EvConnectionError(
                    m_transmitterId,
                    m_isTransmitterUnrecoverableError,
                    m_transmitterStatusCode);
        }
    }
}
