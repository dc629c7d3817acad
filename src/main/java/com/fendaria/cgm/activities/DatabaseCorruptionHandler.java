/*
 * Tracks in two static flags whether the general database or the alert settings have been reported
 * corrupt, and warns the user on the first report of each. The onXxxCorruption methods post a
 * warning runnable to the main thread's looper. That runnable sends a notification if the app is
 * in the background. Otherwise it vibrates, plays a fixed sound and reports a fatal exception to
 * the bulk data service; the database warning also unmutes the phone and shows a dialog.
 * Activities call the showXxxIfNeeded methods to put up the matching error dialog. Resetting alert
 * settings clears the alert flag, but nothing here clears the database flag.
 */
package com.fendaria.cgm.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.fendaria.cgm.activities.alertdialogs.DialogCreator;
import com.fendaria.cgm.activities.alertsettings.AlertsActivity;
import com.fendaria.cgm.activities.notifications.NotificationManager;
import com.fendaria.cgm.activities.notifications.VolumeManipulator;
import com.fendaria.cgm.logging.AppLog;
import com.fendaria.cgm.presentation_supplement.model.enums.DexAlertSound;
import com.fendaria.cgm.model.enums.AlertSound;

public class DatabaseCorruptionHandler {

	private static boolean isDatabaseCorrupted = false;
	static boolean isAlertSettingsCorrupted = false;

	/**
	 * Both warnings convert this sound to an AlertSound by name, so its name must match an
	 * AlertSound constant.
	 */
	static DexAlertSound FIXED_ALERT_SOUND = DexAlertSound.ShortBeeps;
	static int MAX_ESCALATION_COUNT = 2;


	public static boolean isDatabaseCorrupted() {
		return isDatabaseCorrupted;
	}

	public static void onAlertSettingsDataCorruption() {

		// Only the change from false to true posts a warning, so repeated corruption reports give
		// a single notification or sound.
		if (!isAlertSettingsCorrupted) {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new AlertSettingsCorruptionWarning());
		}
		isAlertSettingsCorrupted = true;
	}



	public static void onDataCorruption() {

		// Same one-time rule as for alert settings: only the first database report posts a
		// warning.
		if (!isDatabaseCorrupted) {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new DataCorruptionWarning());
		}
		isDatabaseCorrupted = true;
	}


	public static void showAlertSettingsDatabaseCorruptionDialogIfNeeded(final Activity activity){
		//if alert settings are corrupted and the trend screen is showing, show the error dialog
		if (isAlertSettingsCorrupted && (activity instanceof TrendActivity)) {
			// When run, the passed action resets the settings and clears the flag. Until that
			// happens, each call from TrendActivity builds the dialog again.
			DialogCreator.createAlertSettingsErrorDialog(activity, new ResetAlertSettingsAction(activity));
		}
	}


	public static void showDatabaseCorruptionDialogIfNeeded(final Activity activity) {
		if (isDatabaseCorrupted) {
			Handler handler = new Handler(Looper.getMainLooper());
			// The dialog is posted rather than created directly, so it is built on the main
			// thread. It is posted again on every call for as long as the flag is set.
			handler.post(new ShowSqlErrorDialogAction(activity));
		}
	}

	static final class DataCorruptionWarning implements Runnable {
		DataCorruptionWarning() {
		}

		@Override
		public final void run() {
			// In the background, a notification takes the place of the vibration, sound and
			// dialog.
			if (AlertLifecycleCallbacks.isAppInBackground()) {
				NotificationManager.sendDataCorruptionNotification();
			} else {
				VibrationHandler.vibrate();
				VolumeManipulator.unmutePhone(DexAlertSound.ShortBeeps.getDurationInSeconds(), DatabaseCorruptionHandler.MAX_ESCALATION_COUNT);
				DialogCreator.createSQLErrorDialog(AlertLifecycleCallbacks.getCurrentActivity());
				// valueOf throws unless AlertSound has a constant with the same name as
				// FIXED_ALERT_SOUND.
				VolumeManipulator.playSound(AlertSound.valueOf(DatabaseCorruptionHandler.FIXED_ALERT_SOUND.name()));
				ActivitiesConnections.instance().getBulkDataService().onFatalException();
			}

		}
	}

	static final class AlertSettingsCorruptionWarning implements Runnable {
		AlertSettingsCorruptionWarning() {
		}

		@Override
		public final void run() {
			AppLog.e("AlertSettings", "Corruption Handler Ran!");
			if (AlertLifecycleCallbacks.isAppInBackground()) {
				NotificationManager.sendAlertSettingsCorruptionNotification();
			} else {
				VibrationHandler.vibrate();

				// A failed sound lookup or playback is only logged, so the fatal-exception call
				// below still runs.
				try {
					VolumeManipulator.playSound(AlertSound.valueOf(DatabaseCorruptionHandler.FIXED_ALERT_SOUND.name()));
				} catch (Exception e) {
					AppLog.e("Alert Settings Data Corruption Failed", e.toString());
				}

				ActivitiesConnections.instance().getBulkDataService().onFatalException();
			}

		}
	}

	static final class ShowSqlErrorDialogAction implements Runnable {
		final Activity activity;

		ShowSqlErrorDialogAction(Activity activity) {
			this.activity = activity;
		}

		@Override
		public final void run() {
			DialogCreator.createSQLErrorDialog(this.activity);
		}
	}

	static final class ResetAlertSettingsAction implements Runnable {
		final Activity activity;

		ResetAlertSettingsAction(Activity activity) {
			this.activity = activity;
		}

		@Override
		public final void run() {
			ActivitiesConnections.instance().getCgmPresentationExtension().resetAlertSettings();
			SettingsUpdatedEventHandler.onSettingsUpdated();
			// Cleared after the reset so later checks no longer show the error dialog. A new
			// corruption report can set the flag again and repeat the warning.
			DatabaseCorruptionHandler.isAlertSettingsCorrupted = false;
			Intent intent = new Intent(this.activity, AlertsActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			this.activity.startActivity(intent);
		}
	}
}
