package com.fendaria.cgm.activities;

import android.content.Context;

/**
 * Helpers for the alert settings rows and time wheels: the repeat time as text, and a minute's
 * place on the standard minute wheel, whose values run 0, 5, 10 ... 55.
 */
public final class CustomViewUtil
{
	private static final int STANDARD_MINUTE_STEP = 5;

	private CustomViewUtil()
	{
	}

	/**
	 * 20 gives "20 min", 60 gives "1 hr", 80 gives "1 hr 20 min".
	 */
	public static String formatAlertRepeatValue(Context context, int minutes)
	{
		int hours = minutes / 60;
		int remainingMinutes = minutes % 60;
		if (hours == 0)
		{
			return context.getString(R.string.custom_view_minutes, remainingMinutes);
		}
		if (remainingMinutes == 0)
		{
			return context.getString(R.string.custom_view_hours, hours);
		}
		return context.getString(R.string.custom_view_hours_minutes, hours, remainingMinutes);
	}

	/**
	 * The index of the standard wheel value at or below the minute (0 to 59): 20 gives 4, 57
	 * gives 11.
	 */
	public static int getStandardTimeValueIndex(int minute)
	{
		return minute / STANDARD_MINUTE_STEP;
	}
}
