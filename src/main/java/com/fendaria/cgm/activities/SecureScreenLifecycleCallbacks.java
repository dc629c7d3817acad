package com.fendaria.cgm.activities;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.WindowManager;

/**
 * When secure, marks each activity's window as secure as it is created, so the screens with
 * health data do not show in screenshots or the recent-apps preview.
 */
public class SecureScreenLifecycleCallbacks implements Application.ActivityLifecycleCallbacks
{
	private final boolean m_isSecure;

	public SecureScreenLifecycleCallbacks(boolean isSecure)
	{
		m_isSecure = isSecure;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState)
	{
		if (m_isSecure)
		{
			activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		}
	}

	@Override
	public void onActivityStarted(Activity activity)
	{
	}

	@Override
	public void onActivityResumed(Activity activity)
	{
	}

	@Override
	public void onActivityPaused(Activity activity)
	{
	}

	@Override
	public void onActivityStopped(Activity activity)
	{
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState)
	{
	}

	@Override
	public void onActivityDestroyed(Activity activity)
	{
	}
}
