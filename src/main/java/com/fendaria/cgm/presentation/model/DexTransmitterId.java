package com.fendaria.cgm.presentation.model;

import com.fendaria.cgm.model.TransmitterId;

/**
 * Presentation wrapper over TransmitterId. The field is package-private, and the static checks
 * simply pass the raw string through to TransmitterId.
 */
public class DexTransmitterId {
    TransmitterId m_transmitterId;

    /**
     * Only null is rejected here, with IllegalArgumentException; format is not checked, so callers
     * use the static validators first.
     */
    public DexTransmitterId(final String transmitterId) {
        if (transmitterId == null) {
            throw new IllegalArgumentException("Cannot have null transmitter ID.");
        }

        m_transmitterId = new TransmitterId(transmitterId);
    }

    /**
     * Only fromInternal uses this, setting the field right after construction.
     */
    private DexTransmitterId() {
    }

    public static boolean isFirstCharacterValid(final String transmitterID) {
        return TransmitterId.isFirstCharacterValid(transmitterID);
    }

    /**
     * Verifies the string is of the correct length.
     *
     * @param transmitterID The raw transmitter id string
     * @return true if the transmitter ID is of the correct length, false otherwise
     */
    public static boolean isCorrectLength(final String transmitterID) {
        return TransmitterId.isCorrectLength(transmitterID);

    }

    /**
     * Returns true if the transmitterID only contains valid characters.
     *
     * @param transmitterID The raw transmitter id string
     * @return true if all characters in the transmitterID are valid, false otherwise
     */
    public static boolean containsOnlyValidCharacters(final String transmitterID) {
        return TransmitterId.containsOnlyValidCharacters(transmitterID);
    }

    /**
     * Returns true if the transmitter ID is valid.
     *
     * @param transmitterID The raw transmitter id string
     * @return true if the transmitter ID is valid, false otherwise
     */
    public static boolean isTransmitterIdValid(final String transmitterID) {
        return TransmitterId.isTransmitterIdValid(transmitterID);
    }

    public boolean isTransmitterIdArcher() {
        return m_transmitterId.isTransmitterIdArcher();
    }

    public static boolean isTransmitterIdArcher(String transmitterId) {
        return TransmitterId.isTransmitterIdArcher(transmitterId);
    }

    /**
     * Builds a new wrapper on every call.
     */
    public static DexTransmitterId getDefaultId() {
        return fromInternal(TransmitterId.GetDefaultId());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DexTransmitterId that = (DexTransmitterId) o;

        // Unlike the other wrappers there is no null check, so an instance made by
        // fromInternal(null) throws NullPointerException in equals, hashCode and toString.
        return m_transmitterId.equals(that.m_transmitterId);

    }

    @Override
    public int hashCode() {
        return m_transmitterId.hashCode();
    }

    @Override
    public String toString() {
        return m_transmitterId.toString();
    }

    public boolean isDefaultTransmitterId() {
        // Compares against a freshly built default, so the result follows TransmitterId equality,
        // not identity.
        return this.equals(getDefaultId());
    }

    /**
     * Does not reject null, unlike the public constructor.
     */
    public static DexTransmitterId fromInternal(TransmitterId transmitterId) {

        DexTransmitterId result = new DexTransmitterId();
        result.m_transmitterId = transmitterId;
        return result;
    }
}
