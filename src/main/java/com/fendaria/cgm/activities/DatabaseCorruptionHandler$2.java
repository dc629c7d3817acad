package com.fendaria.cgm.activities;

import com.fendaria.cgm.activities.notifications.NotificationManager;
import com.fendaria.cgm.activities.notifications.VolumeManipulator;
import com.fendaria.cgm.logging.AppLog;
import com.fendaria.cgm.model.enums.AlertSound;

final class DatabaseCorruptionHandler$2 implements Runnable {
	DatabaseCorruptionHandler$2() {
	}

	@Override
	public final void run() {
		AppLog.e("AlertSettings", "Corruption Handler Ran!");
		// In the background, only a notification goes out.
		if (AlertLifecycleCallbacks.isAppInBackground()) {
			NotificationManager.sendAlertSettingsCorruptionNotification();
		} else {
			VibrationHandler.vibrate();

			// Guarded so a failure to play the sound still reaches onFatalException below.
			try {
				VolumeManipulator.playSound(AlertSound.valueOf(DatabaseCorruptionHandler.FixedAlertSound.name()));
			} catch (Exception e) {
				AppLog.e("Alert Settings Data Corruption Failed", e.toString());
			}

			ActivitiesConnections.instance().getBulkDataService().onFatalException();
		}

	}
}
