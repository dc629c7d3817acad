package com.fendaria.cgm.model.enums;

/**
 * Glucose values below the displayable range (39 to 401) that stand for a state instead of a
 * reading.
 */
public enum SpecialGlucoseValues
{
    SensorOutOfCal(10);

    private final int m_value;

    SpecialGlucoseValues(int value)
    {
        m_value = value;
    }

    public int getValue()
    {
        return m_value;
    }
}
