package com.fendaria.cgm.activities;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Shows a short toast with a green check (success) or a red X (failure) beside its text. Callable
 * from any thread: the toast is posted to the main looper.
 */
public class ToastHelper
{
	private static final long SHORT_TOAST_MILLISECONDS = 2000;

	private final Activity m_activity;
	private final Handler m_mainHandler = new Handler(Looper.getMainLooper());
	private Runnable m_onToastDisappeared;

	public ToastHelper(Activity activity)
	{
		m_activity = activity;
	}

	/**
	 * Runs on the main thread once the next toast shown has disappeared.
	 */
	public void setOnToastDisappeared(Runnable onToastDisappeared)
	{
		m_onToastDisappeared = onToastDisappeared;
	}

	/**
	 * The check alone, without text.
	 */
	public void showGreenCheckToast()
	{
		showToast(R.drawable.ic_toast_green_check, null);
	}

	public void showGreenCheckToast(int stringId)
	{
		showToast(R.drawable.ic_toast_green_check, m_activity.getString(stringId));
	}

	public void showRedXToast(int stringId)
	{
		showToast(R.drawable.ic_toast_red_x, m_activity.getString(stringId));
	}

	private void showToast(final int iconId, final String text)
	{
		final Runnable onToastDisappeared = m_onToastDisappeared;
		m_mainHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				View view = LayoutInflater.from(m_activity).inflate(R.layout.toast_helper, null);
				((ImageView) view.findViewById(R.id.toast_icon)).setImageResource(iconId);
				TextView textView = (TextView) view.findViewById(R.id.toast_text);
				if (text == null)
				{
					textView.setVisibility(View.GONE);
				}
				else
				{
					textView.setText(text);
				}

				Toast toast = new Toast(m_activity);
				toast.setView(view);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.show();

				if (onToastDisappeared != null)
				{
					m_mainHandler.postDelayed(onToastDisappeared, SHORT_TOAST_MILLISECONDS);
				}
			}
		});
	}
}
