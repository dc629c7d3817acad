package com.fendaria.cgm;

import com.fendaria.cgm.activities.DatabaseCorruptionHandler;

/**
 * Runs when the database reports corruption it cannot recover from and passes the event to the
 * shared corruption handler.
 */
final class FatalDatabaseCorruptionHandler implements Runnable
{
    FatalDatabaseCorruptionHandler(CgmApplication application)
    {
    }
    
    @Override
    public final void run()
    {
        DatabaseCorruptionHandler.onDataCorruption();
    }
}
