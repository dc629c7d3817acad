/*
 * Shows a notice that cannot be dismissed when the stored key values say the user's password has
 * changed, and clears that flag when the user taps OK.
 */
package com.fendaria.cgm.activities;

import android.app.Activity;
import android.view.View;

import com.fendaria.cgm.logging.AppLog;

public class ChangePasswordHelper {

	public static void showPasswordChangedDialogIfNeeded(Activity activity){
		if (ActivitiesConnections.instance().getCgmPresentationExtension().getKeyValues().hasUsersPasswordChanged()) {
			AppLog.e("UserInterface", "Showing password-changed dialog!");
			DexDialogBuilder dexDialogBuilder = new DexDialogBuilder(activity);
			// The dialog cannot be cancelled and has no dismiss button, so OK is the only way to
			// close it.
			dexDialogBuilder.setCancelable(false)
					.setDismissButtonVisibility(false)
					.setContentLayout(R.layout.dialog_password_changed)
					.setPositiveButton(R.string.ok, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// The flag is reset only if the app is in the foreground at the moment
							// of the tap. Otherwise it stays set, and the next call here shows the
							// dialog again.
							if(!(AlertLifecycleCallbacks.isAppInBackground())) {
								ActivitiesConnections.instance().getCgmPresentationExtension().getKeyValues().setHasUsersPasswordChanged(false);
							}
						}
					})
					.setLoggingText(activity.getString(R.string.dex_login_screen_password_hint))
					.show();

		}
	}

}
