package com.fendaria.cgm.activities;

import android.app.Activity;

import com.fendaria.cgm.activities.alertdialogs.DialogCreator;

/**
 * Shows the SQL error dialog on the activity given when this was posted, once the main looper runs
 * it.
 */
final class DatabaseCorruptionHandler$3 implements Runnable {
	final Activity activity;

	DatabaseCorruptionHandler$3(Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		DialogCreator.createSQLErrorDialog(this.activity);
	}
}
