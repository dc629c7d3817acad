/*
 * Presents an internal meter reading through fromInternal, passing the value and timestamp
 * straight through. Each getTransmitterID call wraps the id in a new DexTransmitterId. equals and
 * hashCode delegate to the wrapped meter, so two instances wrapping null are equal and hash to 0.
 */
package com.fendaria.cgm.presentation.model;

import com.fendaria.cgm.model.Meter;
import com.fendaria.cgm.time.SystemTime;

public class DexMeter {
    private Meter m_meter;

    private DexMeter() {
    }

    public int getMeterValue() {
        return m_meter.getMeterValue();
    }

    public SystemTime getMeterTimeStamp() {
        return m_meter.getMeterTimeStamp();
    }

    public DexTransmitterId getTransmitterID() {
        return DexTransmitterId.fromInternal(m_meter.getTransmitterID());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DexMeter meter = (DexMeter) o;

        return m_meter != null ? m_meter.equals(meter.m_meter) : meter.m_meter == null;

    }

    @Override
    public int hashCode() {
        return m_meter != null ? m_meter.hashCode() : 0;
    }

    @Override
    public String toString() {
        // This calls the getters, so a null meter throws NullPointerException here rather than
        // printing null.
        return "Meter{" +
                "bg = " + getMeterValue() +
                "bgTime = " + getMeterTimeStamp() +
                "transmitterId = " + getTransmitterID() +
                '}';
    }

    public static DexMeter fromInternal(Meter meter) {
        DexMeter result = new DexMeter();
        result.m_meter = meter;

        return result;
    }
}
