/*
 * sendAppStateIsForegrounded sends an app-state intent carrying IsForegrounded = true through the
 * application context. Receivers match it by the two constants.
 */
package com.fendaria.cgm.activities;

import android.content.Context;
import android.content.Intent;

/**
 * Broadcasts the app's state inside the app's own package.
 */
final class BroadcastHelper
{
	static final String ACTION_APP_STATE = "com.fendaria.cgm.APP_STATE";
	static final String EXTRA_IS_FOREGROUNDED = "IsForegrounded";

	private BroadcastHelper()
	{
	}

	static void sendAppStateIsForegrounded()
	{
		Context context = TheApplicationContext.getApplicationContext();
		Intent intent = new Intent(ACTION_APP_STATE);
		// Setting the package limits delivery to receivers in this app.
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_IS_FOREGROUNDED, true);
		context.sendBroadcast(intent);
	}
}
