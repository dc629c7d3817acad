/*
 * Wraps an internal alert instance record for the presentation layer, and the private constructor
 * means instances come only from fromInternal. Each getter reads the wrapped record on every call,
 * so results follow its current state. The alert kind is mapped to the presentation enum, while
 * the timestamp and EGV pass through unchanged.
 */
package com.fendaria.cgm.presentation.model;

import com.fendaria.cgm.model.AlertInstanceInformation;
import com.fendaria.cgm.presentation.model.enums.DexAlertKind;
import com.fendaria.cgm.time.SystemTime;

public class DexAlertInstanceInformation {
    private AlertInstanceInformation m_alertInstanceInformation;

    private DexAlertInstanceInformation() {
    }

    public static DexAlertInstanceInformation fromInternal(AlertInstanceInformation alertInstanceInformation) {

        DexAlertInstanceInformation result = new DexAlertInstanceInformation();
        // The reference is stored as given, with no null check, so a null argument yields an
        // instance whose getters throw NullPointerException.
        result.m_alertInstanceInformation = alertInstanceInformation;
        return result;
    }

    /**
     * Alert kind
     */
    public DexAlertKind getAlertKind() { return DexAlertKind.fromInternal(m_alertInstanceInformation.getAlertKind()); }

    /**
     * Alert timestamp in SystemTime
     */
    public SystemTime getTimestamp() { return m_alertInstanceInformation.getTimestamp(); }

    /**
     * EGV value
     */
    public int getEgv() { return m_alertInstanceInformation.getEgv(); }

    @Override
    public String toString() {
        return "AlertInstanceInformation{" +
                "m_alertInstanceInformation=" + m_alertInstanceInformation +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DexAlertInstanceInformation that = (DexAlertInstanceInformation) o;

        // Two wrappers around null are equal, and hashCode returns 0 for that case so equal
        // objects still share a hash.
        return m_alertInstanceInformation != null ? m_alertInstanceInformation.equals(that.m_alertInstanceInformation) : that.m_alertInstanceInformation == null;

    }

    @Override
    public int hashCode() {
        return m_alertInstanceInformation != null ? m_alertInstanceInformation.hashCode() : 0;
    }
}
