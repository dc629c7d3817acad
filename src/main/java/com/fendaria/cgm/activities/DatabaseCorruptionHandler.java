package com.fendaria.cgm.activities;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.fendaria.cgm.activities.alertdialogs.DialogCreator;
import com.fendaria.cgm.presentation_supplement.model.enums.DexAlertSound;

/**
 * Static flags make each kind of corruption raise its warning once. The work is posted to the main
 * looper because it shows dialogs and plays sounds.
 */
public class DatabaseCorruptionHandler {

	private static boolean isDatabaseCorrupted = false;
	static boolean isAlertSettingsCorrupted = false;

	static DexAlertSound FixedAlertSound = DexAlertSound.ShortBeeps;
	static int MAX_ESCALATION_COUNT = 2;


	public static boolean isDatabaseCorrupted() {
		return isDatabaseCorrupted;
	}

	public static void onAlertSettingsDataCorruption() {

		// Only the first report posts the warning. The flag is set afterward, so repeat reports do
		// nothing until the alerts reset clears it.
		if (!isAlertSettingsCorrupted) {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new DatabaseCorruptionHandler$2());
		}
		isAlertSettingsCorrupted = true;
	}



	public static void onDataCorruption() {

		// Only the first report posts the warning, and this class never clears the flag.
		if (!isDatabaseCorrupted) {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new DatabaseCorruptionHandler$1());
		}
		isDatabaseCorrupted = true;
	}


	public static void showAlertSettingsDatabaseCorruptionDialogIfNeeded(final Activity activity){
		//if alert settings are corrupted and the trend screen is showing, show the error dialog
		if (isAlertSettingsCorrupted && (activity instanceof TrendActivity)) {
			DialogCreator.createAlertSettingsErrorDialog(activity, new DatabaseCorruptionHandler$4(activity));
		}
	}


	public static void showDatabaseCorruptionDialogIfNeeded(final Activity activity) {
		if (isDatabaseCorrupted) {
			Handler handler = new Handler(Looper.getMainLooper());
			// Posted so the dialog is built on the main thread.
			handler.post(new DatabaseCorruptionHandler$3(activity));
		}
	}
}
