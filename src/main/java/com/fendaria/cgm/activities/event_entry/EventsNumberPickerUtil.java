/*
 * Keeps two NumberPickers linked, a master and a slave, so that when the master reaches a chosen
 * maximum value the slave is disabled and held at its first entry. configureMaster records the
 * master's starting value, and configureSlave reads that value to decide the slave's first state,
 * so configureMaster must run first. The master's change listener does nothing until
 * configureSlave has set m_limitedSlave. After that, each real change of master value goes through
 * configureSlavePicker. Both pickers show the given int arrays as text, and their divider is
 * recoloured through reflection.
 */
package com.fendaria.cgm.activities.event_entry;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.NumberPicker;

import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.logging.AppLog;

import java.lang.reflect.Field;

public class EventsNumberPickerUtil
{
	private NumberPicker m_slavePicker;
	private int[] m_slaveValues;
	/**
	 * Set by configureSlave; while false, moving the master has no effect on the slave.
	 */
	boolean m_limitedSlave = false;
	/**
	 * Master value (not picker index) at which the slave is locked to its first entry.
	 */
	int m_masterMaxValue = 0;
	/**
	 * The master's current value taken from the value array, not the picker index; configureSlave
	 * compares it with m_masterMaxValue.
	 */
	int m_masterPickerValue = 0;
	private int m_slavePickerValue = 0;

	/**
	 * The picker itself works on indices 0..length-1, and setDisplayedValues shows the real
	 * values. initPicker is a value and is turned into an index by searching the array: for values
	 * {0,1,2,3} and initPicker 2, the picker starts at index 2.
	 */
	public void configureMaster(View parentView, int masterPickerResourceId, final int[] masterPickerValues, int initPicker)
	{
		m_masterPickerValue = initPicker;
		NumberPicker masterPicker = (NumberPicker)parentView.findViewById(masterPickerResourceId);
		masterPicker.setMinValue(0);
		masterPicker.setMaxValue(masterPickerValues.length - 1);

		// display array of String instead of Integer
		String[] displayValues = new String[masterPickerValues.length];
		int indexValueMaster = initPicker;
		for (int i = 0; i < masterPickerValues.length; i++)
		{
			displayValues[i] = String.valueOf(masterPickerValues[i]);
			if (masterPickerValues[i] == m_masterPickerValue)
			{
				indexValueMaster = i;
			}
		}
		masterPicker.setDisplayedValues(displayValues);

		masterPicker.setWrapSelectorWheel(false);
		// Keeps the picker's inner text field from taking focus, so values change only by
		// scrolling.
		masterPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		masterPicker.setValue(indexValueMaster);
		masterPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
		{
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal)
			{
				// newVal is an index and is mapped back through masterPickerValues. The slave is
				// reconfigured only when the mapped value actually differs from the stored one.
				if (m_limitedSlave)
				{
					if (m_masterPickerValue != masterPickerValues[newVal])
					{
						m_masterPickerValue = masterPickerValues[newVal];
						// At the master's maximum the slave is held at its first value.
						configureSlavePicker(m_masterPickerValue != m_masterMaxValue);
					}
					
				}
			}
		});
		setDividerColor(masterPicker, R.color.dex_green);
	}
	
	/**
	 * initValue is a value, not an index; it is reduced modulo 60 and then searched for in
	 * slavePickerValues. For example, 75 becomes 15, and with values {0,15,30,45} the slave starts
	 * at index 1. Reads m_masterPickerValue, so configureMaster must already have run.
	 */
	public void configureSlave(View parentView, int slavePickerResourceId, int[] slavePickerValues, Boolean isLimited, int maxValue, int initValue)
	{
		// values of 60 or more are reduced to the minutes within the hour
		if (initValue >= 60)
		{
			m_slavePickerValue = initValue % 60;
		}
		else
		{
			m_slavePickerValue = initValue;
		}
		m_limitedSlave = isLimited;
		m_masterMaxValue = maxValue;
		m_slaveValues = slavePickerValues;
		
		
		m_slavePicker = (NumberPicker)parentView.findViewById(slavePickerResourceId);

		m_slavePicker.setMinValue(0);
		m_slavePicker.setMaxValue(m_slaveValues.length - 1);

		// display array of String instead of Integer
		String[] displayValues = new String[m_slaveValues.length];
		int indexValueSlave = initValue;
		for (int i = 0; i < m_slaveValues.length; i++)
		{
			displayValues[i] = String.valueOf(m_slaveValues[i]);
			if (m_slaveValues[i] == m_slavePickerValue)
			{
				indexValueSlave = i;
				if (m_masterPickerValue == m_masterMaxValue)
				{
					configureSlavePicker(false);
				}
			}
		}
		m_slavePicker.setValue(indexValueSlave);
		m_slavePicker.setDisplayedValues(displayValues);

		m_slavePicker.setWrapSelectorWheel(false);
		m_slavePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		
		// When the master starts at maxValue, the range is cut to index 0 so the disabled slave
		// can show only its first entry.
		if (m_masterPickerValue == maxValue)
		{
			m_slavePicker.setEnabled(false);
			m_slavePicker.setMaxValue(0);
		}
		else
		{
			m_slavePicker.setEnabled(true);
			m_slavePicker.setMaxValue(m_slaveValues.length - 1);
		}
		
		setDividerColor(m_slavePicker, R.color.dex_green);
	}

	/**
	 * Switches the slave between its full range and a single entry at index 0. Callers pass false
	 * when the master sits at its maximum.
	 */
	final void configureSlavePicker(boolean enabled)
	{
		boolean wasDisabled = (!m_slavePicker.isEnabled());

		m_slavePicker.setEnabled(enabled);
		if (enabled)
		{
			m_slavePicker.setMaxValue(m_slaveValues.length - 1);
		}
		else
		{
			m_slavePicker.setMaxValue(0);
		}
		m_slavePicker.setWrapSelectorWheel(false);
		m_slavePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		// Setting index 1 and then 0 leaves the first entry selected whenever the picker was
		// disabled before this call.
		if (wasDisabled)
		{
			m_slavePicker.setValue(1);
			m_slavePicker.setValue(0);
		}
	}

	/**
	 * Reads the private NumberPicker field mSelectionDivider by name; throws NoSuchFieldException
	 * if the platform class has no such field.
	 */
	private static Field getDividerField() throws NoSuchFieldException
	{
		Field selectionDivider = NumberPicker.class.getDeclaredField("mSelectionDivider");
		selectionDivider.setAccessible(true);
		return selectionDivider;
	}

	/**
	 * color is a colour resource id, resolved through the picker's context. Every failure is
	 * logged as a warning, and the picker keeps its default divider.
	 */
	public static void setDividerColor(NumberPicker picker, int color)
	{
		try
		{
			ColorDrawable colorDrawable = new ColorDrawable(picker.getContext().getResources().getColor(color));
			Field selectionDivider = getDividerField();
			selectionDivider.set(picker, colorDrawable);
		}
		catch (IllegalArgumentException e)
		{
			AppLog.w("UserInterface", "Error changing number picker color", e);
		}
		catch (Resources.NotFoundException e)
		{
			AppLog.w("UserInterface", "Error changing number picker color", e);
		}
		catch (IllegalAccessException e)
		{
			AppLog.w("UserInterface", "Error changing number picker color", e);
		}
		catch (NoSuchFieldException e)
		{
			AppLog.w("UserInterface", "Error changing number picker color", e);
		}
	}
}
