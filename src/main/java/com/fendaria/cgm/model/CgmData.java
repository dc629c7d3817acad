/*
 * Wraps a list of readings so that callers can read it but not change it.
 */
package com.fendaria.cgm.model;

import java.util.Collections;
import java.util.List;

/**
 * The glucose readings of one time range.
 */
public class CgmData
{
    private final List<Glucose> m_glucoseValues;

    public CgmData(List<Glucose> glucoseValues)
    {
        // This is a view, not a copy, so changes to the caller's own list still show through it.
        m_glucoseValues = Collections.unmodifiableList(glucoseValues);
    }

    public List<Glucose> getGlucoseValues()
    {
        return m_glucoseValues;
    }
}
