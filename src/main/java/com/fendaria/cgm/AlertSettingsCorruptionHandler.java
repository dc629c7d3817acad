/*
 * Runnable given to the database as its alert-settings corruption handler; running it calls
 * DatabaseCorruptionHandler.onAlertSettingsDataCorruption.
 */
package com.fendaria.cgm;

import com.fendaria.cgm.activities.DatabaseCorruptionHandler;

final class AlertSettingsCorruptionHandler implements Runnable
{
    AlertSettingsCorruptionHandler(CgmApplication application)
    {
    }
    
    @Override
    public final void run()
    {
        DatabaseCorruptionHandler.onAlertSettingsDataCorruption();
    }
}
