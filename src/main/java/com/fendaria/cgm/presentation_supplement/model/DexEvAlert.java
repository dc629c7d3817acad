/*
 * Read-only wrapper around an internal alert event, exposing its kind (converted by ordinal to
 * DexAlertKind), state record, active flag and sound. Equality and hash code defer entirely to the
 * wrapped EvAlert. Two wrappers are therefore equal exactly when their internal events are equal
 * or both are null.
 */
package com.fendaria.cgm.presentation_supplement.model;

import com.fendaria.cgm.alerts.EvAlert;
import com.fendaria.cgm.model.AlertStateRecord;
import com.fendaria.cgm.model.enums.AlertSound;
import com.fendaria.cgm.presentation.model.enums.DexAlertKind;

public class DexEvAlert
{
    private EvAlert m_internalEvAlert; 
    
    /**
     * The only way to get an instance, since there is no public constructor. It stores the
     * reference as given; with null, the four getters throw NullPointerException, while toString,
     * equals and hashCode still work.
     */
    static final public DexEvAlert fromInternal(EvAlert internalObj)
    {
        DexEvAlert result = new DexEvAlert();
        result.m_internalEvAlert = internalObj;
        return result;
    }

    public DexAlertKind getAlertKind()
    {
        return DexAlertKind.fromInternal(m_internalEvAlert.getAlertKind());
    }

    public AlertStateRecord getAlertStateRecord()
    {
        return m_internalEvAlert.getAlertStateRecord();
    }

    public boolean isActive()
    {
        return m_internalEvAlert.isActive();
    }

    public AlertSound getAlertSound()
    {
        return m_internalEvAlert.getAlertSound();
    }
    
    @Override
    public String toString()
    {
        return "EvAlert{" +
                "m_internalEvAlert=" + m_internalEvAlert +
                '}';
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DexEvAlert evAlert = (DexEvAlert) o;

        // Null-safe comparison: equal only if both wrapped events are null, or the first equals
        // the second.
        if (m_internalEvAlert != null ? !m_internalEvAlert.equals(evAlert.m_internalEvAlert) : evAlert.m_internalEvAlert != null)
            return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        return m_internalEvAlert != null ? m_internalEvAlert.hashCode() : 0;
    }
}
