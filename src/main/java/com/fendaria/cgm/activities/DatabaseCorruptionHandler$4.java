package com.fendaria.cgm.activities;

import android.app.Activity;
import android.content.Intent;

import com.fendaria.cgm.activities.alertsettings.AlertsActivity;

final class DatabaseCorruptionHandler$4 implements Runnable {
	final Activity activity;

	DatabaseCorruptionHandler$4(Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// Resets alert settings and notifies listeners, then opens the alerts screen.
		ActivitiesConnections.instance().getCgmPresentationExtension().resetAlertSettings();
		SettingsUpdatedEventHandler.onSettingsUpdated();
		// Cleared after the reset so the error dialog is not shown again.
		DatabaseCorruptionHandler.isAlertSettingsCorrupted = false;
		Intent intent = new Intent(this.activity, AlertsActivity.class);
		intent.setFlags(32768);
		this.activity.startActivity(intent);
	}
}
