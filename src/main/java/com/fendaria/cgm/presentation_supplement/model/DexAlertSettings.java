/*
 * Wraps one internal AlertSettings and hands out its per-alert properties as new
 * DexUserAlertProperties wrappers, converting alert kinds by ordinal through DexAlertKind. The
 * constructor is private, so instances come only from fromInternal or getDefaultAlertSettings.
 * Every getter, updateAlertProperties and isAlertSilent work on that single wrapped object.
 * Updates therefore land in the AlertSettings instance itself, which any other holder of it also
 * sees.
 */
package com.fendaria.cgm.presentation_supplement.model;

import com.fendaria.cgm.model.AlertSettings;
import com.fendaria.cgm.model.UserAlertProperties;
import com.fendaria.cgm.presentation.model.enums.DexAlertKind;

import java.util.ArrayList;

public class DexAlertSettings
{
    public final static int FixedLowAlarmLevel = 55;
    public final static int Rate2MgPerDlPerMin = 2;
    
    /**
     * Set only by fromInternal. If that is given null, every later call throws
     * NullPointerException.
     */
    private AlertSettings m_internalSettings;
    
    private DexAlertSettings()
    {
    }
    
    /**
     * Builds a new list on each call, in fixed order: user low, user high, urgent low, rise rate,
     * fall rate, no data. Each entry is a new wrapper around what the matching internal getter
     * returns.
     */
    public Iterable<DexUserAlertProperties> getAllUserAlertProperties()
    {
        ArrayList<DexUserAlertProperties> result = new ArrayList<DexUserAlertProperties>();

        result.add(DexUserAlertProperties.fromInternal(m_internalSettings.getUserLow()));
        result.add(DexUserAlertProperties.fromInternal(m_internalSettings.getUserHigh()));
        result.add(DexUserAlertProperties.fromInternal(m_internalSettings.getUrgentLow()));
        result.add(DexUserAlertProperties.fromInternal(m_internalSettings.getRiseRate()));
        result.add(DexUserAlertProperties.fromInternal(m_internalSettings.getFallRate()));
        result.add(DexUserAlertProperties.fromInternal(m_internalSettings.getNoData()));
        
        return result;
    }
    
    public DexUserAlertProperties getUserLow()
    {
        return DexUserAlertProperties.fromInternal(m_internalSettings.getUserLow());
    }
    
    public DexUserAlertProperties getUserHigh()
    {
        return DexUserAlertProperties.fromInternal(m_internalSettings.getUserHigh());
    }
    
    public DexUserAlertProperties getUrgentLow()
    {
        return DexUserAlertProperties.fromInternal(m_internalSettings.getUrgentLow());
    }
    
    public DexUserAlertProperties getRiseRate()
    {
        return DexUserAlertProperties.fromInternal(m_internalSettings.getRiseRate());
    }
    
    public DexUserAlertProperties getFallRate()
    {
        return DexUserAlertProperties.fromInternal(m_internalSettings.getFallRate());
    }
    
    public DexUserAlertProperties getNoData()
    {
        return DexUserAlertProperties.fromInternal(m_internalSettings.getNoData());
    }
    
    /**
     * Unwraps the argument and passes it on, so the internal AlertSettings decides which setting
     * is replaced. A null argument throws NullPointerException inside
     * DexUserAlertProperties.toInternal.
     */
    public void updateAlertProperties(DexUserAlertProperties alertProperties)
    {
        UserAlertProperties internalProps = DexUserAlertProperties.toInternal(alertProperties);
        m_internalSettings.updateAlertProperties(internalProps);
    }
    
    /**
     * Converts the kind by ordinal, asks the internal settings for that kind, and wraps the
     * result. UserSelectHighGlucose, for example, queries the AlertKind at the same ordinal.
     */
    public DexUserAlertProperties getAlertProperties(DexAlertKind kind)
    {
        UserAlertProperties internalUap = m_internalSettings.getAlertProperties(kind.toInternal());
        return DexUserAlertProperties.fromInternal(internalUap);
    }
    
    /**
     * Starts from the internal default settings, then overwrites the six kinds that isUserAlert
     * accepts, one at a time, with each kind's default properties. The result wraps the instance
     * that AlertSettings.getDefaultAlertSettings returned.
     */
    static final public DexAlertSettings getDefaultAlertSettings()
    {
        DexAlertSettings alertSettings = fromInternal(AlertSettings.getDefaultAlertSettings());
        
        alertSettings.updateAlertProperties(DexUserAlertProperties.getDefaultUserAlert(DexAlertKind.UrgentLowGlucose));
        alertSettings.updateAlertProperties(DexUserAlertProperties.getDefaultUserAlert(DexAlertKind.UserSelectLowGlucose));
        alertSettings.updateAlertProperties(DexUserAlertProperties.getDefaultUserAlert(DexAlertKind.UserSelectHighGlucose));
        alertSettings.updateAlertProperties(DexUserAlertProperties.getDefaultUserAlert(DexAlertKind.RateUpAlarm));
        alertSettings.updateAlertProperties(DexUserAlertProperties.getDefaultUserAlert(DexAlertKind.RateDownAlarm));
        alertSettings.updateAlertProperties(DexUserAlertProperties.getDefaultUserAlert(DexAlertKind.OutOfRange));
        
        return alertSettings;
    }
    
    /**
     * Stores the given object without copying, so the wrapper and the caller share it.
     */
    static final public DexAlertSettings fromInternal(AlertSettings alertSettings)
    {
        DexAlertSettings result = new DexAlertSettings();
        result.m_internalSettings = alertSettings;
        return result;
    }

    public boolean isAlertSilent(DexAlertKind alertKind) {
        // Converts the kind by ordinal and defers the answer to the internal settings.
        return m_internalSettings.isAlertSilent(alertKind.toInternal());
    }
}
