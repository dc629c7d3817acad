/*
 * Builds the PendingIntents attached to alert notifications and handles their broadcasts. Every
 * broadcast intent carries the alert kind's name as an extra and is addressed to this app's
 * package. The meter-entry intent instead opens MeterEntryActivity directly. setup stores a shared
 * acknowledge callback and registers one receiver for all six actions. onReceive clears the kind's
 * notification, silences the alert sound and restores the phone volume, then dispatches on the
 * action. The acknowledge and log paths call the static callback, so setup must run before such a
 * broadcast arrives.
 */
package com.fendaria.cgm.activities.notifications;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.fendaria.cgm.activities.ActivitiesConnections;
import com.fendaria.cgm.activities.MeterEntryActivity;
import com.fendaria.cgm.activities.TheApplicationContext;
import com.fendaria.cgm.presentation.model.enums.DexAlertKind;
import com.fendaria.cgm.presentation_supplement.model.DexUserEvent;
import com.fendaria.cgm.presentation_supplement.model.enums.DexUserEventSubType;
import com.fendaria.cgm.presentation_supplement.model.enums.DexUserEventType;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.model.enums.AlertKind;
import com.fendaria.cgm.tech_support_logger.TechSupportLogger;

public class NotificationCallbackReceiver extends BroadcastReceiver
{
	public static final String ACTION_LOG_CARBS = "NOTIFICATION_LOG_CARBS";
	public static final String ACTION_LOG_INSULIN = "NOTIFICATION_LOG_INSULIN";
	public static final String ACTION_JUMP_TO_METER_ENTRY = "NOTIFICATION_METER_ENTRY";	
	public static final String ACTION_NOTIFICATION_ACKNOWLEDGED = "NOTIFICATION_ACKNOWLEDGED";
	public static final String ACTION_NOTIFICATION_SWIPED = "NOTIFICATION_SWIPED";
	public static final String ACTION_NOTIFICATION_TAPPED = "NOTIFICATION_TAPPED";
	/**
	 * Set to true each time a meter-entry PendingIntent is built; this class never clears it.
	 */
	public static Boolean m_meterEntryCalled = false;
	
	private static final String ALERT_KIND_EXTRA = "AlertKind";
	private static final String INTERNALCHECK ="INTERNALCHECK";
	/**
	 * Static, so every registered receiver instance uses the callback last passed to setup.
	 */
	private static OnAcknowledge m_onAcknowledge;
	/**
	 * Last intent received; onReceiveSwipe reads the alert kind from it.
	 */
	private Intent m_alertIntent;
	/**
	 * The request code is the kind's ordinal, or -1 for null, so each alert kind gets its own
	 * PendingIntent. With flags 0, a second request for the same action and kind returns the
	 * existing one. A null kind is sent as the name of DexAlertKind.None.
	 */
	private static PendingIntent getPendingIntent(String action, DexAlertKind alertKind)
	{
		PendingIntent notificationIntent = null;
		Context context = TheApplicationContext.getApplicationContext();
		if(action.equals(ACTION_JUMP_TO_METER_ENTRY))
		{
			m_meterEntryCalled = true;
			Intent intent = new Intent(action, null, context, MeterEntryActivity.class);
			intent.putExtra("LAUNCHED_FROM_NOTIFICATION", true);
			if(alertKind != null){
				// Logs the acknowledgement when the intent is built, not when the user taps it.
				TechSupportLogger.logAlertAcknowledged(alertKind.toInternal());
			}
			notificationIntent = PendingIntent.getActivity(context,
					alertKind != null ? alertKind.ordinal() : -1,
					intent, 0);
		}
		else
		{
			Intent intent = new Intent(action);
			intent.setPackage(context.getPackageName());
			intent.putExtra(ALERT_KIND_EXTRA, alertKind != null ? alertKind.name() : DexAlertKind.None.name());
			notificationIntent = PendingIntent.getBroadcast(context,
					alertKind != null ? alertKind.ordinal() : -1,
					intent, 0);
		}
		return notificationIntent;

	}

	public static PendingIntent getAcknowledgeIntent(DexAlertKind alertKind)
	{
		return getPendingIntent(ACTION_NOTIFICATION_ACKNOWLEDGED, alertKind);
	}

	public static PendingIntent getLogCarbsIntent(DexAlertKind alertKind)
	{
		return getPendingIntent(ACTION_LOG_CARBS, alertKind);
	}

	public static PendingIntent getLogInsulinIntent(DexAlertKind alertKind)
	{
		return getPendingIntent(ACTION_LOG_INSULIN, alertKind);
	}

	public static PendingIntent getMeterEntryIntent(DexAlertKind alertKind)
	{
		return getPendingIntent(ACTION_JUMP_TO_METER_ENTRY, alertKind);
	}

	public static PendingIntent getSwipeIntent(DexAlertKind alertKind)
	{
		return getPendingIntent(ACTION_NOTIFICATION_SWIPED, alertKind);
	}

	public static PendingIntent getTapIntent(DexAlertKind alertKind)
	{
		return getPendingIntent(ACTION_NOTIFICATION_TAPPED, alertKind);
	}

	/**
	 * valueOf throws IllegalArgumentException for a name that is not a constant; the same string
	 * must also name a constant in AlertKind for the log call.
	 */
	private void onReceiveAcknowledge(Intent intent)
	{
		String alertKindString = intent.getStringExtra(ALERT_KIND_EXTRA);
		DexAlertKind alertKind = DexAlertKind.valueOf(alertKindString);
		m_onAcknowledge.onAcknowledge(alertKind);
		TechSupportLogger.logAlertAcknowledged(AlertKind.valueOf(alertKindString));
	}

	private void onReceiveLogCarbs(Intent intent)
	{
		onReceiveLogEvent(intent, DexUserEventType.Carbs);
	}

	/**
	 * Records an event of the given type at the current system time with amount 0, then
	 * acknowledges as well, so logging carbs or insulin also calls the callback and logs.
	 */
	private void onReceiveLogEvent(Intent intent, DexUserEventType eventType)
	{
		DexUserEvent event = new DexUserEvent(eventType, DexUserEventSubType.EventSubTypeNone, SystemTime.getCurrentSystemTime(), 0);
		ActivitiesConnections.instance().getCgmPresentationExtension().setUserEvent(event);
		onReceiveAcknowledge(intent);
	}

	private void onReceiveLogInsulin(Intent intent)
	{
		onReceiveLogEvent(intent, DexUserEventType.Insulin);
	}

	/**
	 * Logged as cancelled rather than acknowledged; the acknowledge callback is not called.
	 */
	private void onReceiveSwipe()
	{
		TechSupportLogger.logAlertCancelled(AlertKind.valueOf(m_alertIntent.getStringExtra(ALERT_KIND_EXTRA)));
	}

	/**
	 * Alert kinds that ask for a blood value open MeterEntryActivity; every other kind relaunches
	 * the app's launch activity with the INTERNALCHECK extra.
	 */
	private void onReceiveTap(Intent intent)
	{
		Context appContext = TheApplicationContext.getApplicationContext();
		PackageManager pm = appContext.getPackageManager();
		Intent launchIntent = null;
		String alertKindString = intent.getStringExtra(ALERT_KIND_EXTRA);
		DexAlertKind alertKind = DexAlertKind.valueOf(alertKindString);
		switch (alertKind)
		{
			case OneOfTwoDrops:
			case DualBloodDrop:
			case CalibrationRequired:
			case FingerStickRequest:
			{
				launchIntent = new Intent(appContext, MeterEntryActivity.class);
				launchIntent.putExtra("LAUNCHED_FROM_NOTIFICATION", true);
			}
			break;
			default:
			{
				launchIntent = pm.getLaunchIntentForPackage(appContext.getPackageName());
				Bundle extras = new Bundle();
				extras.putString(INTERNALCHECK,"true");
				launchIntent.putExtras(extras);
				break;
			}
		}
		TechSupportLogger.logAlertAcknowledged(AlertKind.valueOf(alertKindString));
		// NEW_TASK is needed to start an activity from the application context; CLEAR_TASK
		// replaces any task already open.
		launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		appContext.startActivity(launchIntent);
	}

	public static void setup(OnAcknowledge onAcknowledge)
	{
		m_onAcknowledge = onAcknowledge;

		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_NOTIFICATION_SWIPED);
		filter.addAction(ACTION_NOTIFICATION_TAPPED);
		filter.addAction(ACTION_NOTIFICATION_ACKNOWLEDGED);
		filter.addAction(ACTION_LOG_CARBS);
		filter.addAction(ACTION_LOG_INSULIN);
		filter.addAction(ACTION_JUMP_TO_METER_ENTRY);

		Context context = TheApplicationContext.getApplicationContext();
		// The flag parameter exists from API 33; when it is not exported, only broadcasts from
		// this app reach the receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			context.registerReceiver(new NotificationCallbackReceiver(), filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			context.registerReceiver(new NotificationCallbackReceiver(), filter);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Stored before dispatch because onReceiveSwipe takes no argument and reads it from here.
		this.m_alertIntent = intent;
		// Every action needs the alert kind extra; when fromAlertKind gives null, no notification
		// is cleared.
		NotificationResources.NotificationType notificationType = NotificationResources.NotificationType.fromAlertKind(DexAlertKind.valueOf(intent.getStringExtra
				(ALERT_KIND_EXTRA)));
		if (notificationType != null)
		{
			NotificationManager.clearNotification(notificationType);
		}		
		VolumeManipulator.remutePhoneImmediately();	
		VolumeManipulator.stopSound();

		// Meter entry is handled the same way as a tap; an action not listed does nothing beyond
		// the clearing above.
		switch (intent.getAction())
		{
			case ACTION_NOTIFICATION_SWIPED:
 				onReceiveSwipe();
				break;
			case ACTION_NOTIFICATION_TAPPED:
			case ACTION_JUMP_TO_METER_ENTRY:
				onReceiveTap(intent);
				break;      
			case ACTION_NOTIFICATION_ACKNOWLEDGED:
 				onReceiveAcknowledge(intent);
				break;
			case ACTION_LOG_CARBS:
 				onReceiveLogCarbs(intent);
				break;
			case ACTION_LOG_INSULIN:
 				onReceiveLogInsulin(intent);
				break;
		}
	}

	/**
	 * Receives the alert kind whenever an acknowledge or log action arrives.
	 */
	public static abstract class OnAcknowledge
	{
		protected abstract void onAcknowledge(DexAlertKind kind);
	}
}
