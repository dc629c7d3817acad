package com.fendaria.cgm.activities;

import android.app.Activity;

import com.fendaria.cgm.logging.LoggerDisplayName;

/**
 * The screen label the tech support log shows for an activity.
 */
final class ActivityDisplayNames
{
	private ActivityDisplayNames()
	{
	}

	/**
	 * Screens that name themselves give their own name; any other gives its class name.
	 */
	static String getDisplayName(Activity activity)
	{
		if (activity instanceof LoggerDisplayName)
		{
			return ((LoggerDisplayName) activity).getDisplayNameForLogger();
		}
		return activity.getClass().getSimpleName();
	}
}
