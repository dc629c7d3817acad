/*
 * Turns screen-on, screen-off and user-present broadcasts into interaction entries in the tech
 * support log.
 */
package com.fendaria.cgm.component_provider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fendaria.cgm.model.enums.InteractionType;
import com.fendaria.cgm.model.enums.TechSupportActivityType;
import com.fendaria.cgm.tech_support_logger.TechSupportLogger;

/**
 * Logs the screen going on or off and the user unlocking the phone.
 */
final class InteractionReceiver extends BroadcastReceiver {
    private final CgmService m_service;

    InteractionReceiver(CgmService service) {
        m_service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        InteractionType type;
        // Any action that is neither screen on nor screen off is logged as UserPresent, whatever
        // it actually was.
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            type = InteractionType.ScreenOn;
        } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            type = InteractionType.ScreenOff;
        } else {
            type = InteractionType.UserPresent;
        }
        // All three cases use the same activity type, so only the InteractionType tells the log
        // entries apart.
        TechSupportLogger.logInteraction(TechSupportActivityType.Interaction, type);
    }
}
