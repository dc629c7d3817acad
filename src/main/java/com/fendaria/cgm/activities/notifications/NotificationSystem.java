package com.fendaria.cgm.activities.notifications;

import com.fendaria.cgm.alerts.AlertSystem;
import com.fendaria.cgm.alerts.EvAlert;
import com.fendaria.cgm.presentation.model.enums.DexAlertKind;

/**
 * Turns alert events into notifications while no screen is showing, and hands the notifications'
 * acknowledgements back to the alert system.
 */
public class NotificationSystem
{
    /**
     * Registers the receiver of the notifications' actions; an acknowledgement there acknowledges
     * the alert in the alert system.
     */
    public static void initialize(final AlertSystem alertSystem)
    {
        NotificationCallbackReceiver.setup(new NotificationCallbackReceiver.OnAcknowledge()
        {
            @Override
            protected void onAcknowledge(DexAlertKind kind)
            {
                alertSystem.acknowledgeAlert(kind.toInternal());
            }
        });
    }

    /**
     * False when the alert has no notification or notifications are turned off. The times the
     * alert was shown before set how far the phone's mute is overridden.
     */
    public static boolean sendNotification(EvAlert alertEvent)
    {
        NotificationResources.NotificationType notificationType = NotificationResources.NotificationType.fromAlertKind(DexAlertKind.fromInternal(alertEvent.getAlertKind()));
        if (notificationType == null)
        {
            return false;
        }
        return NotificationManager.sendNotification(notificationType, alertEvent.getAlertStateRecord().getDisplayedCount());
    }

    public static void clearNotification(DexAlertKind alertKind)
    {
        NotificationResources.NotificationType notificationType = NotificationResources.NotificationType.fromAlertKind(alertKind);
        if (notificationType != null)
        {
            NotificationManager.clearNotification(notificationType);
        }
    }

    public static void clearAllNotifications()
    {
        for (NotificationResources.NotificationType notificationType : NotificationResources.NotificationType.values())
        {
            NotificationManager.clearNotification(notificationType);
        }
    }
}
