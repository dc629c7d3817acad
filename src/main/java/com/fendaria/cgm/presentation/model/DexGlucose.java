/*
 * Exposes an internal glucose reading to the presentation layer by delegation: fromInternal stores
 * the reading, and each getter reads it on every call. The transmitter id and trend arrow are
 * converted to presentation types, and the session start time is reduced to a seconds count.
 * toString gathers most of these getters into one brace-enclosed string.
 */
package com.fendaria.cgm.presentation.model;

import com.fendaria.cgm.model.Glucose;
import com.fendaria.cgm.presentation.model.enums.DexTrendArrow;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.time.TransmitterTime;

public class DexGlucose {
    public static final int VALUE_MASK = 0x3FF;

    private Glucose m_glucose;


    /**
     * The class keeps its implicit public constructor, so an instance made with new holds a null
     * reading until fromInternal sets one, and its getters throw NullPointerException until then.
     */
    public static DexGlucose fromInternal(Glucose glucose) {
        DexGlucose result = new DexGlucose();

        result.m_glucose = glucose;

        return result;
    }

    public DexTransmitterId getTransmitterID() {
        return DexTransmitterId.fromInternal(m_glucose.getTransmitterID());
    }

    public long getSessionStartTime() {
        // Returns the number from getTimeInSeconds rather than the SystemTime object, and toString
        // prints this value under the sessionSignature label.
        return m_glucose.getSessionStartTime().getTimeInSeconds();
    }

    public SystemTime getSystemTimeStamp() {
        return m_glucose.getSystemTimeStamp();
    }

    public int getGlucoseValue() {
        return m_glucose.getGlucoseValue();
    }

    public double getTrendRate() {
        return m_glucose.getTrendRate();
    }

    public DexTrendArrow getTrendArrow() {
        return DexTrendArrow.fromInternal(m_glucose.getTrendArrow());
    }


    public boolean isDisplayOnly() {
        return m_glucose.isDisplayOnly();
    }

    public boolean isBgGeneratedOnTx() {
        return m_glucose.isBgGeneratedOnTx();
    }

    public boolean wasBackfilled() {
        return m_glucose.wasBackfilled();
    }

    @Override
    public String toString() {
        // The string is built by repeated concatenation, and each field is followed by ", ". The
        // trend arrow and transmitter timestamp are not included.
        String string = "";

        string = string + "{";

        string = string + "systemTimeStamp=" + getSystemTimeStamp() + ", ";
        string = string + "transmitterID=" + getTransmitterID() + ", ";
        string = string + "sessionSignature=" + getSessionStartTime() + ", ";

        string = string + "glucoseValue=" + getGlucoseValue() + ", ";
        string = string + "trendRate=" + getTrendRate() + ", ";

        string = string + "isDisplayOnly=" + isDisplayOnly() + ", ";
        string = string + "isBgGeneratedOnTx=" + isBgGeneratedOnTx() + ", ";
        string = string + "wasBackfilled=" + wasBackfilled() + ", ";

        string = string + "}";

        return string;
    }

    public TransmitterTime getTransmitterTimeStamp() {
        return m_glucose.getTransmitterTimeStamp();
    }

}
