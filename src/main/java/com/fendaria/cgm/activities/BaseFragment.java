/*
 * Writes a tech-support log entry each time this fragment's screen appears and another when it
 * goes away. The entry on leaving carries how long the screen was shown: onResume stores the start
 * time, and onPause subtracts it from the current time.
 */
package com.fendaria.cgm.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.time.TimeSpan;
import com.fendaria.cgm.tech_support_logger.TechSupportLogger;

/**
 * Base fragment that logs when its screen appears and disappears.
 */
public class BaseFragment extends Fragment {

	String m_screenName;
	SystemTime m_fragmentResumeTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Uses NAME_NOT_SET when the arguments have no SCREEN_NAME entry.
		m_screenName = getArguments().getString("SCREEN_NAME", "NAME_NOT_SET");
	}

	@Override
	public void onPause() {
		super.onPause();

		TimeSpan fragmentVisibleTime = SystemTime.getCurrentSystemTime().subtract(m_fragmentResumeTime);
		TechSupportLogger.logScreenDisappearing(m_screenName, m_screenName, fragmentVisibleTime);
	}

	@Override
	public void onResume() {
		super.onResume();

		m_fragmentResumeTime = SystemTime.getCurrentSystemTime();
		TechSupportLogger.logScreenAppearing(m_screenName, m_screenName);
	}
}
