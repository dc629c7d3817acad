/*
 * Holds one named trend-rate value, NotComputable, carried as the double 12.7 and read back
 * through getValue.
 */
package com.fendaria.cgm.presentation.model.enums;

public enum DexSpecialTrendRateValues
{
    NotComputable(12.7);
    
    private final double m_value;
    
    DexSpecialTrendRateValues(double value)
    {
        m_value = value;
    }
    
    public double getValue()
    {
        return m_value;
    }
}
