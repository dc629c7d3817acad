package com.fendaria.cgm.activities;

import android.content.Context;

/**
 * The items of a WheelView: a list of integers shown as text, padded with zeros to at least the
 * given number of digits (0 means no padding).
 */
public class CustomIntegerNumericWheelAdapter
{
	private final Context m_context;
	private final int[] m_values;
	private final int m_minimumDigits;

	public CustomIntegerNumericWheelAdapter(Context context, int[] values, int minimumDigits)
	{
		m_context = context;
		m_values = values;
		m_minimumDigits = minimumDigits;
	}

	public int getItemsCount()
	{
		return m_values.length;
	}

	public String getItemText(int index)
	{
		if (m_minimumDigits > 0)
		{
			return String.format(m_context.getResources().getConfiguration().locale, "%0" + m_minimumDigits + "d", m_values[index]);
		}
		return Integer.toString(m_values[index]);
	}
}
