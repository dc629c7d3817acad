package com.fendaria.cgm.activities.alertsettings;

import android.view.View;
import android.widget.NumberPicker;

import com.fendaria.cgm.MMOLUtil;

/**
 * Sets up a number picker over glucose thresholds. The values are in mg/dL and are shown in the
 * app's units; the picker's value is the index of the chosen threshold.
 */
public class AlertsNumberPickerUtil
{
	public void configureMaster(View parentView, int masterPickerResourceId, int[] masterPickerValues, boolean wrapSelectorWheel)
	{
		NumberPicker masterPicker = (NumberPicker) parentView.findViewById(masterPickerResourceId);
		masterPicker.setMinValue(0);
		masterPicker.setMaxValue(masterPickerValues.length - 1);

		// display array of String instead of Integer
		String[] displayValues = new String[masterPickerValues.length];
		for (int i = 0; i < masterPickerValues.length; i++)
		{
			displayValues[i] = MMOLUtil.getDisplayValue(masterPickerValues[i]);
		}
		masterPicker.setDisplayedValues(displayValues);

		masterPicker.setWrapSelectorWheel(wrapSelectorWheel);
		masterPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
	}
}
