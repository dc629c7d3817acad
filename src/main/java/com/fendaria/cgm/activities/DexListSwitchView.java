package com.fendaria.cgm.activities;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.Switch;

/**
 * A list row with an on/off switch (id dex_list_switch) at its right.
 */
public class DexListSwitchView extends DexListNavView
{
	private final Switch m_switch;

	public DexListSwitchView(Context context, AttributeSet attrs)
	{
		super(context, attrs, R.layout.dex_list_switch_view);
		m_switch = (Switch) findViewById(R.id.dex_list_switch);
	}

	public boolean isSwitchChecked()
	{
		return m_switch.isChecked();
	}

	/**
	 * The callback set with setSwitchCallback hears this change too.
	 */
	public void setSwitchChecked(boolean isChecked)
	{
		m_switch.setChecked(isChecked);
	}

	public void setSwitchCallback(CompoundButton.OnCheckedChangeListener listener)
	{
		m_switch.setOnCheckedChangeListener(listener);
	}
}
