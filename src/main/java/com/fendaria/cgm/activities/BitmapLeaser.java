package com.fendaria.cgm.activities;

import android.graphics.Bitmap;

/**
 * Lends the one bitmap the persistent notification's graph is drawn on, so a redraw does not
 * allocate a new bitmap each time. A new size replaces it.
 */
public final class BitmapLeaser
{
	private static Bitmap s_notificationBitmap;

	private BitmapLeaser()
	{
	}

	/**
	 * The bitmap comes back cleared, width by height pixels.
	 */
	public static synchronized Bitmap getNotificationBitmap(int width, int height)
	{
		if (s_notificationBitmap == null || s_notificationBitmap.getWidth() != width || s_notificationBitmap.getHeight() != height)
		{
			s_notificationBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}
		s_notificationBitmap.eraseColor(0);
		return s_notificationBitmap;
	}
}
