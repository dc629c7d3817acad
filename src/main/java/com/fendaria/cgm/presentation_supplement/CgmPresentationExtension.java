package com.fendaria.cgm.presentation_supplement;

import com.fendaria.cgm.settings.SettingsStore;
import com.fendaria.cgm.model.UserAlertProperties;
import com.fendaria.cgm.presentation.CgmPresentation;
import com.fendaria.cgm.presentation.model.DexMeter;
import com.fendaria.cgm.presentation_supplement.model.DexAlertSettings;
import com.fendaria.cgm.presentation_supplement.model.DexUserAlertProperties;
import com.fendaria.cgm.presentation_supplement.model.DexUserEvent;
import com.fendaria.cgm.time.SystemTime;

import java.util.List;

/**
 * Adds alert settings, user events, meters and key values on top of CgmPresentation.
 */
public interface CgmPresentationExtension extends CgmPresentation
{
    public void updateAlertSettings(DexUserAlertProperties userAlertProperties);
    public DexAlertSettings getAlertSettings();
    public void setUserEvent(DexUserEvent userEvent);
    public SettingsStore getKeyValues();
    public List<DexUserEvent> getUserEvents(SystemTime startFrom, SystemTime endAt);
    public List<DexMeter> getMetersFromCurrentSession();
    public boolean hasCompletedSensorWarmUpAtLeastOnce();

    /**
     * How much of the sensor session has passed, 0 to 100; 0 while no session runs or its length
     * is not yet known.
     */
    public int getSessionPercentPeriodComplete();

    /**
     * Puts every alert setting back to its default and tells the alert settings listeners.
     */
    public void resetAlertSettings();

    /**
     * Signs in to the share account on the caller's thread. Returns 0 on success, otherwise the
     * string resource id of the error to show.
     */
    public Integer doSynchronousLogin(String username, String password);
    
    /**
     * Unregister with the same callback instance to stop receiving evAlertSettingsData.
     */
    public void registerAlertSettingsUpdateCallback(CgmAlertSettingsUpdateCallback callback);
    public void unregisterAlertSettingsUpdateCallback(CgmAlertSettingsUpdateCallback callback);
    
    /**
     * Wraps the internal alert settings event for listeners. fromInternal stores the event as
     * given, so a null event only fails once getUserAlertProperties is called.
     */
    public static class EvCgmAlertSettingsUpdate
    {
        com.fendaria.cgm.cgmp.EvCgmAlertSettingsUpdate m_internalSettings;
        
        public static EvCgmAlertSettingsUpdate fromInternal(com.fendaria.cgm.cgmp.EvCgmAlertSettingsUpdate event)
        {
            EvCgmAlertSettingsUpdate result = new EvCgmAlertSettingsUpdate();
            result.m_internalSettings = event;
            return result;
        }
        
        public UserAlertProperties getUserAlertProperties() 
        {
            return m_internalSettings.getUserAlertProperties();
        }
    }
    
    public interface CgmAlertSettingsUpdateCallback
    {
        public void evAlertSettingsData(EvCgmAlertSettingsUpdate alertSettingsUpdate);
    }
}
