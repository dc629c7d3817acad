package com.fendaria.cgm.activities;

import com.fendaria.cgm.activities.alertdialogs.DialogCreator;
import com.fendaria.cgm.activities.notifications.NotificationManager;
import com.fendaria.cgm.activities.notifications.VolumeManipulator;
import com.fendaria.cgm.presentation_supplement.model.enums.DexAlertSound;
import com.fendaria.cgm.model.enums.AlertSound;

final class DatabaseCorruptionHandler$1 implements Runnable {
	DatabaseCorruptionHandler$1() {
	}

	@Override
	public final void run() {
		// In the background, only a notification goes out.
		if (AlertLifecycleCallbacks.isAppInBackground()) {
			NotificationManager.sendDataCorruptionNotification();
		} else {
			VibrationHandler.vibrate();
			// Unmuted before the sound plays so the beeps are heard.
			VolumeManipulator.unmutePhone(DexAlertSound.ShortBeeps.getDurationInSeconds(), DatabaseCorruptionHandler.MAX_ESCALATION_COUNT);
			DialogCreator.createSQLErrorDialog(AlertLifecycleCallbacks.getCurrentActivity());
			// valueOf throws unless AlertSound has a constant with the same name as
			// FixedAlertSound.
			VolumeManipulator.playSound(AlertSound.valueOf(DatabaseCorruptionHandler.FixedAlertSound.name()));
			ActivitiesConnections.instance().getBulkDataService().onFatalException();
		}

	}
}
