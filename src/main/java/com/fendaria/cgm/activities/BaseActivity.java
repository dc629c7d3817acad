package com.fendaria.cgm.activities;

import android.app.Activity;

import com.fendaria.cgm.logging.LoggerDisplayName;

/**
 * Base of screens that name themselves for the tech support log. The screen's appearing and
 * disappearing are logged by AlertLifecycleCallbacks for every activity.
 */
public class BaseActivity extends Activity implements LoggerDisplayName
{
	@Override
	public String getDisplayNameForLogger()
	{
		return getClass().getSimpleName();
	}
}
