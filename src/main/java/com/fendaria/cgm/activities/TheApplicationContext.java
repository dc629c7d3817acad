package com.fendaria.cgm.activities;

import android.content.Context;

/**
 * Holds the application context for code that has no context of its own. CgmApplication sets it
 * first thing in onCreate.
 */
public final class TheApplicationContext
{
	private static Context s_context;

	private TheApplicationContext()
	{
	}

	public static void initialize(Context context)
	{
		s_context = context.getApplicationContext();
	}

	/**
	 * Null until initialize has run.
	 */
	public static Context getApplicationContext()
	{
		return s_context;
	}
}
