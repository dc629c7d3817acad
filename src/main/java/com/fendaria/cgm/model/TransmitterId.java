/*
 * Wraps a six-character id string in an immutable object and offers static checks that callers run
 * on the raw string before building one. The constructor does no checking, so validity and the
 * Archer test are separate questions answered on the raw string.
 */
package com.fendaria.cgm.model;

/**
 * A transmitter's serial number: six characters, digits and capital letters, not starting with 0.
 * IDs of the older Archer transmitters start with 1; this app does not work with them.
 */
public class TransmitterId
{
    private static final int ID_LENGTH = 6;
    /**
     * Begins with '0', so isTransmitterIdValid rejects the default id.
     */
    private static final String DEFAULT_ID = "000000";
    private static final char ARCHER_FIRST_CHARACTER = '1';

    private final String m_id;

    /**
     * Accepts any string, null included; equals, hashCode and toString all work on it as given.
     */
    public TransmitterId(String id)
    {
        m_id = id;
    }

    public static TransmitterId GetDefaultId()
    {
        return new TransmitterId(DEFAULT_ID);
    }

    public static boolean isCorrectLength(String id)
    {
        return id != null && id.length() == ID_LENGTH;
    }

    public static boolean isFirstCharacterValid(String id)
    {
        return id != null && !id.isEmpty() && id.charAt(0) != '0' && isValidCharacter(id.charAt(0));
    }

    public static boolean containsOnlyValidCharacters(String id)
    {
        if (id == null) { return false; }
        for (char character : id.toCharArray())
        {
            if (!isValidCharacter(character)) { return false; }
        }
        return true;
    }

    private static boolean isValidCharacter(char character)
    {
        // Only ASCII digits and capital letters pass; a lowercase "a" fails.
        return (character >= '0' && character <= '9') || (character >= 'A' && character <= 'Z');
    }

    public static boolean isTransmitterIdValid(String id)
    {
        // All three checks must hold: "8AB2C3" passes, "0AB2C3" fails on its first character,
        // "8ab2c3" on its letters and "8AB2C" on its length.
        return isCorrectLength(id) && isFirstCharacterValid(id) && containsOnlyValidCharacters(id);
    }

    public static boolean isTransmitterIdArcher(String id)
    {
        // Does not require a valid id; "1AB2C3" is both valid and Archer.
        return id != null && !id.isEmpty() && id.charAt(0) == ARCHER_FIRST_CHARACTER;
    }

    public boolean isTransmitterIdArcher()
    {
        return isTransmitterIdArcher(m_id);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) { return true; }
        if (o == null || getClass() != o.getClass()) { return false; }
        TransmitterId that = (TransmitterId) o;
        return m_id != null ? m_id.equals(that.m_id) : that.m_id == null;
    }

    @Override
    public int hashCode()
    {
        return m_id != null ? m_id.hashCode() : 0;
    }

    @Override
    public String toString()
    {
        return m_id;
    }
}
