/*
 * Adapts an internal display glucose snapshot to presentation types: fromInternal wraps the given
 * object, and each getter reads it on demand. Display state and trend arrow are converted through
 * their enums' fromInternal, while the times and EGV pass through. Since equals is not overridden,
 * two instances compare equal only when they are the same object.
 */
package com.fendaria.cgm.presentation.model;

import com.fendaria.cgm.model.DisplayGlucose;
import com.fendaria.cgm.presentation.model.enums.DexDisplayState;
import com.fendaria.cgm.presentation.model.enums.DexTrendArrow;
import com.fendaria.cgm.time.SystemTime;

public class DexCgmStateInformation {

    private DisplayGlucose m_displayGlucose;

    private DexCgmStateInformation() {
    }

    public SystemTime getSessionStartTime() { return m_displayGlucose.getSessionStartTime(); }

    public DexDisplayState getDisplayState() { return DexDisplayState.fromInternal(m_displayGlucose.getDisplayState());  }

    public int getEgv() { return m_displayGlucose.getEgv(); }

    public DexTrendArrow getTrendArrow() { return DexTrendArrow.fromInternal(m_displayGlucose.getTrendArrow()); }

    public SystemTime getTransmitterIdSettingTime() { return m_displayGlucose.getTransmitterIdSettingTime(); }

    @Override
    public String toString() {
        return "CgmStateInformation{" +
                "m_displayGlucose=" + m_displayGlucose +
                '}';
    }

    public static  DexCgmStateInformation fromInternal(DisplayGlucose displayGlucose) {


        DexCgmStateInformation result  = new DexCgmStateInformation();
        // If the argument is null, every getter throws NullPointerException.
        result.m_displayGlucose = displayGlucose;

        return result;
    }
}
