/*
 * Hands out one lazily fetched system Vibrator, shared by every static call, to cancel, test for,
 * or run a 1500 ms vibration.
 */
package com.fendaria.cgm.activities;

import android.content.Context;
import android.os.Vibrator;

/**
 * Vibration control functions.
 */
public final class VibrationHandler
{
	private static final int VIBRATE_FOR_1500_MILLISECONDS = 1500;
	private static Vibrator s_vibrator;

	private VibrationHandler()
	{
		
	}
	
	// cancel vibration
	public static void cancelVibration()
	{
		getVibrator().cancel();
	}
	
	private static Vibrator getVibrator()
	{
		// The service is looked up only on first use and then reused by every later call.
		if (s_vibrator == null)
		{
			s_vibrator = (Vibrator) TheApplicationContext.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
		}
		
		return s_vibrator;
	}
	
	public static boolean hasVibrator()
	{
		return getVibrator().hasVibrator();
	}

	public static void vibrate()
	{
		getVibrator().vibrate(VIBRATE_FOR_1500_MILLISECONDS);
	}
}
