/*
 * Tracks which activity is in the foreground and turns alert events from the alert system into
 * either notifications or in-app dialogs with sound and vibration. The constructor registers
 * evAlertCallback with the AlertSystem. The lifecycle callbacks set the static current activity on
 * resume and clear it on pause, and a null value is what marks the app as in the background. A
 * background alert becomes a notification, while a foreground alert plays sound and opens a
 * dialog. On each resume that sets the current activity, notifications are cleared and every alert
 * still on display is shown again as a silent dialog.
 */
package com.fendaria.cgm.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;

import com.fendaria.cgm.alerts.AlertSystem;
import com.fendaria.cgm.alerts.AlertSystem.AlertCallback;
import com.fendaria.cgm.alerts.EvAlert;
import com.fendaria.cgm.activities.alertdialogs.AlertDialogType;
import com.fendaria.cgm.activities.alertdialogs.DialogCreator;
import com.fendaria.cgm.activities.event_entry.InsulinEntryActivity;
import com.fendaria.cgm.activities.notifications.NotificationManager;
import com.fendaria.cgm.activities.notifications.NotificationSystem;
import com.fendaria.cgm.activities.notifications.VolumeManipulator;
import com.fendaria.cgm.presentation.model.enums.DexAlertKind;
import com.fendaria.cgm.presentation_supplement.model.enums.DexAlertSound;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.time.TimeSpan;
import com.fendaria.cgm.model.enums.AlertSound;
import com.fendaria.cgm.tech_support_logger.TechSupportLogger;

import java.util.Locale;

public class AlertLifecycleCallbacks implements Application.ActivityLifecycleCallbacks
{
	final AlertSystem m_alertSystem;

	/**
	 * Static, so getCurrentActivity and isAppInBackground can read it without an instance. It is
	 * set only in onActivityResumed and reset to null in onActivityPaused.
	 */
	private static Activity m_currentActivity = null;
	private static final int FIRST_ALARM = 0;

	/**
	 * Time of the last resume that set the current activity, used by onActivityPaused to work out
	 * how long the screen was visible.
	 */
	private SystemTime m_activityResumeTime;
	
	public AlertLifecycleCallbacks(AlertSystem alertSystem)
	{
		// Initialized before the callback is registered, since the background path of
		// evAlertCallback sends through NotificationSystem.
		NotificationSystem.initialize(alertSystem);
		m_alertSystem = alertSystem;
        m_alertSystem.registerAlertCallback(new AlertCallback() {
            @Override
            public void evAlert(EvAlert alertEvent) {
                AlertLifecycleCallbacks.this.evAlertCallback(alertEvent);
            }
        });
	}

	public void evAlertCallback(EvAlert alertEvent)
	{
		// Read once so the orientation check and the dialog creation below use one activity even
		// if a pause clears the static field meanwhile.
		Activity localCurrentActivity = m_currentActivity; // local copy of the current activity

		// An inactive event means the alert has ended: its notification and any dialog are removed
		// and nothing is played.
		if (!alertEvent.isActive())
		{
			TechSupportLogger.logAlertCancelled(alertEvent.getAlertKind());
			cancelNotificationsAndAlertDialogs(alertEvent);
			return;
		}

		boolean isMediaDisabled = NotificationManager.isMediaDisabled();
		
		// Background path: only a notification is sent. The volumes are read from the music stream
		// for logging, not changed, and are logged only when sendNotification returns true.
		if (isAppInBackground())
		{
			// application is not running
			if (NotificationSystem.sendNotification(alertEvent))
			{
				Context context = TheApplicationContext.getApplicationContext();
				AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
				int soundVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				TechSupportLogger.logAlertReceived(alertEvent.getAlertKind(), alertEvent.getAlertSound(), soundVolume, maxVolume, alertEvent.getAlertStateRecord().getDisplayedCount(), VolumeManipulator.getSpeakerType(), false, isMediaDisabled);
			}
		}
		else if (AlertDialogType.fromAlertKind(alertEvent.getAlertKind()) != null)
		{
			// Foreground path, taken only for alert kinds that map to a dialog type. Kinds without
			// one get nothing here and are acknowledged on the next resume by
			// acknowledgeNotificationsWithoutDialogs.
			if (alertEvent.getAlertStateRecord().getDisplayedCount() > FIRST_ALARM)
			{
                // the alert was shown before: replace its dialog
                DialogCreator.cancelDialogForAlert(alertEvent.getAlertKind());
                int soundVolume;
                try
                {
                    // Any exception from playing is logged as a failure and the volume falls back
                    // to 0. The alert is still logged as received and its dialog is still created
                    // below.
                    soundVolume = playSoundAndVibrate(alertEvent);
                }
                catch (Exception ex)
                {
                    TechSupportLogger.logAlertFailed(DexAlertKind.fromInternal(alertEvent.getAlertKind()), alertEvent.getAlertSound(), 0, getMaximumNotificationStreamVolume(), alertEvent.getAlertStateRecord().getDisplayedCount(), VolumeManipulator.getSpeakerType(), true);
                    soundVolume = 0;
                }
                TechSupportLogger.logAlertReceived(alertEvent.getAlertKind(), alertEvent.getAlertSound(), soundVolume, getMaximumNotificationStreamVolume(), alertEvent.getAlertStateRecord().getDisplayedCount(), VolumeManipulator.getSpeakerType(), true, isMediaDisabled);
                createDialogForAlert(alertEvent, localCurrentActivity);
			}
			else  	// the alarm will sound the first time:
			{
				// we are on screen in the foreground, 
				// no notification needed, just go ahead and do the sound/vibrate with a pop up

				if (localCurrentActivity instanceof TrendActivity && localCurrentActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				{
					// A TrendActivity in landscape is asked to switch to portrait before the sound
					// and dialog start.
					localCurrentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
                int soundVolume;
                try
                {
                    soundVolume = playSoundAndVibrate(alertEvent);
                }
                catch (Exception ex)
                {
                    TechSupportLogger.logAlertFailed(DexAlertKind.fromInternal(alertEvent.getAlertKind()), alertEvent.getAlertSound(), 0, getMaximumNotificationStreamVolume(), alertEvent.getAlertStateRecord().getDisplayedCount(), VolumeManipulator.getSpeakerType(), true);
                    soundVolume = 0;
                }
				TechSupportLogger.logAlertReceived(alertEvent.getAlertKind(), alertEvent.getAlertSound(), soundVolume, getMaximumNotificationStreamVolume(), alertEvent.getAlertStateRecord().getDisplayedCount(), VolumeManipulator.getSpeakerType(), true, isMediaDisabled);
                createDialogForAlert(alertEvent, localCurrentActivity);
			}
		}
	}

	/**
	 * Removes both visible forms of one alert. The notification is cleared by its DexAlertKind and
	 * the dialog by the internal kind.
	 */
	private void cancelNotificationsAndAlertDialogs(EvAlert alertEvent)
	{
		DexAlertKind alertKind = DexAlertKind.fromInternal(alertEvent.getAlertKind());

		NotificationSystem.clearNotification(alertKind);

		try
		{
			DialogCreator.cancelDialogForAlert(alertEvent.getAlertKind());
		}
		catch (IllegalArgumentException e)
		{
			// no dialog for this alert
		}
	}

	/**
	 * Returns the music stream volume after playing, or 0 when no sound is played. None does
	 * nothing. VibrateOnly only vibrates. Every other sound vibrates, unmutes the phone first when
	 * the alert kind allows overriding mute, then plays. Example: a VibrateOnly alert returns 0
	 * even when the music volume is 7.
	 */
	private int playSoundAndVibrate(EvAlert alertEvent)
	{
		int soundVolume = 0;
		
		AlertSound alertSound = alertEvent.getAlertSound();
		if (alertSound != AlertSound.None)
		{
			Context context = TheApplicationContext.getApplicationContext();

			VibrationHandler.vibrate();
			
			if (alertSound != AlertSound.VibrateOnly)
			{
				AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				
				if (alertEvent.getAlertKind().isMuteOverrideEnabled())
				{
					// Needs a DexAlertSound constant with the same name as the sound.
					// Otherwise valueOf throws, and the callers' catch logs the alert as failed.
					DexAlertSound choice = DexAlertSound.valueOf(alertSound.name());
					VolumeManipulator.unmutePhone(choice.getDurationInSeconds(), alertEvent.getAlertStateRecord().getDisplayedCount());
				}
				VolumeManipulator.playSound(alertSound);
				// Read after unmuting and starting the sound rather than before.
				soundVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			}
		}
		
		return soundVolume;
	}
	
	private void createDialogForAlert(EvAlert alertEvent, Activity activity)
	{
		DialogCreator.createDialogForAlert(activity, alertEvent, new AcknowledgeAlertAction(m_alertSystem, alertEvent));
	}
	
	/**
	 * Maximum of the music stream, the same stream playSoundAndVibrate reads its volume from, so
	 * the logged volume and maximum share one scale.
	 */
	private int getMaximumNotificationStreamVolume()
	{
		Context context = TheApplicationContext.getApplicationContext();
		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	public static Activity getCurrentActivity()
	{
		return m_currentActivity;
	}

	/**
	 * True before any activity has resumed and between a pause and the next resume that sets the
	 * current activity.
	 */
	public static boolean isAppInBackground()
	{
		return m_currentActivity == null;
	}

	/**
	 * Alerts whose kind has no dialog type are never shown in the foreground, so they are
	 * acknowledged here once the user is back in the app.
	 */
	private void acknowledgeNotificationsWithoutDialogs()
	{
		for (EvAlert alertEvent : m_alertSystem.getAlertsCurrentlyOnDisplay())
		{
			if (AlertDialogType.fromAlertKind(alertEvent.getAlertKind()) == null)
			{
				TechSupportLogger.logAlertAcknowledged(alertEvent.getAlertKind());
				m_alertSystem.acknowledgeAlert(alertEvent.getAlertKind());
			}
		}
	}
	
	/**
	 * Notifications are cleared first because their alerts are about to be shown in the app.
	 * Dialog-less alerts are acknowledged next, then the list on display is fetched and each alert
	 * gets a dialog without sound.
	 */
	private void clearNotificationsAndDisplayAlertDialogs(Activity activity)
	{
		NotificationSystem.clearAllNotifications();
		acknowledgeNotificationsWithoutDialogs();

		DatabaseCorruptionHandler.showAlertSettingsDatabaseCorruptionDialogIfNeeded(activity);
		
		Iterable<EvAlert> alertEvents = m_alertSystem.getAlertsCurrentlyOnDisplay();

		AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		boolean isMediaDisabled = NotificationManager.isMediaDisabled();

		for (EvAlert alertEvent : alertEvents)
		{
			// For a TrendActivity in landscape, portrait is requested and the method returns at
			// the first alert, so no dialog is created in this pass.
			if (activity instanceof TrendActivity && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				return;
			}
			int currentVolume = 0;
			// create dialog, no sound/vibrate
			TechSupportLogger.logAlertReceived(alertEvent.getAlertKind(), AlertSound.None, currentVolume, maxVolume, alertEvent.getAlertStateRecord().getDisplayedCount(), VolumeManipulator.getSpeakerType(), true, isMediaDisabled);
			// The alert's existing notification and dialog are removed first, so the new dialog
			// replaces it rather than adding a second one.
			cancelNotificationsAndAlertDialogs(alertEvent);
			DialogCreator.createDialogForAlert(activity, alertEvent, new AcknowledgeAlertAction(m_alertSystem, alertEvent));
		}
	}
	
	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState)
	{
	}

	@Override
	public void onActivityDestroyed(Activity activity)
	{
		// Lets DialogCreator drop any dialog tied to an activity that is going away.
		DialogCreator.dismissDialogForActivityOnDestroy(activity);
	}

	@Override
	public void onActivityPaused(Activity activity)
	{
		String activityName = ActivityDisplayNames.getDisplayName(activity);
		// Uses the time stored by this activity's resume, which stores none when it finished the
		// activity instead.
		if (m_activityResumeTime != null)
		{
			TimeSpan activityDuration = SystemTime.getCurrentSystemTime().subtract(m_activityResumeTime);
			TechSupportLogger.logScreenDisappearing(activity.getClass().getSimpleName(), activityName, activityDuration);
		}
		m_activityResumeTime = null;
		// Clearing this switches evAlertCallback to notifications until the next resume.
		m_currentActivity = null;
	}

	@Override
	public void onActivityResumed(Activity activity)
	{
		// keep the stored language in sync with the device locale
		ActivitiesConnections connections = ActivitiesConnections.instance();
		String  kvLang = connections.getCgmPresentationExtension().getKeyValues().getLanguage();
		String localeLang = Locale.getDefault().getLanguage();
		boolean languageNeedsToBeChanged = false;
		// When the device locale differs from the stored language, the stored language is updated.
		// The meter and insulin entry screens are then finished instead of becoming current. Every
		// other activity is registered, logged and gets its alert dialogs.
		if (!kvLang.equals(localeLang)) {
			ActivitiesConnections.instance().getCgmPresentationExtension().getKeyValues().setLanguage(localeLang);
			languageNeedsToBeChanged = true;
		}
		if (languageNeedsToBeChanged && (activity instanceof MeterEntryActivity || activity instanceof InsulinEntryActivity)) {
			activity.finish();
		} else {
			m_currentActivity = activity;
			String activityName = ActivityDisplayNames.getDisplayName(activity);
			TechSupportLogger.logScreenAppearing(activity.getClass().getSimpleName(), activityName);
			m_activityResumeTime = SystemTime.getCurrentSystemTime();

			clearNotificationsAndDisplayAlertDialogs(activity);
			DatabaseCorruptionHandler.showDatabaseCorruptionDialogIfNeeded(activity);
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState)
	{
	}

	@Override
	public void onActivityStarted(Activity activity)
	{
	}

	@Override
	public void onActivityStopped(Activity activity)
	{
	}
}
