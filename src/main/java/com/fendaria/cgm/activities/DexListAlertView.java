package com.fendaria.cgm.activities;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * An alert settings row: a nav row with a help icon (id dex_list_help_icon) before its title.
 * app:dexHelpOnClick names the activity method, taking a View, that a tap on the icon calls, as
 * android:onClick does for the row.
 */
public class DexListAlertView extends DexListNavView
{
	private final View m_helpIcon;

	public DexListAlertView(Context context, AttributeSet attrs)
	{
		super(context, attrs, R.layout.dex_list_alert_view);
		m_helpIcon = findViewById(R.id.dex_list_help_icon);

		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.DexListView);
		final String helpOnClick = attributes.getString(R.styleable.DexListView_dexHelpOnClick);
		attributes.recycle();
		if (helpOnClick != null)
		{
			m_helpIcon.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					invokeOnContext(view, helpOnClick);
				}
			});
		}
	}

	private static void invokeOnContext(View view, String methodName)
	{
		for (Context context = view.getContext(); context != null; context = context instanceof ContextWrapper ? ((ContextWrapper) context).getBaseContext() : null)
		{
			try
			{
				Method method = context.getClass().getMethod(methodName, View.class);
				method.invoke(context, view);
				return;
			}
			catch (NoSuchMethodException e)
			{
				// Not on this context; try the one it wraps.
			}
			catch (IllegalAccessException | InvocationTargetException e)
			{
				throw new IllegalStateException("Could not run " + methodName + "(View)", e);
			}
		}
		throw new IllegalStateException("No method " + methodName + "(View) for the help icon");
	}

	public void setIconContentDescription(String contentDescription)
	{
		m_helpIcon.setContentDescription(contentDescription);
	}
}
