package com.fendaria.cgm.activities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

/**
 * A row of two buttons, negative (actualNegative) then positive (actualPositive). A layout may
 * declare the two buttons as children with their own text and onClick; left empty, the row makes
 * them itself for code to fill (DexDialogBuilder). Enabling or disabling the row does the same to
 * its buttons.
 */
public class DualButton extends LinearLayout
{
	public DualButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		if (getChildCount() == 0)
		{
			LayoutInflater.from(getContext()).inflate(R.layout.dual_button, this, true);
		}
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		for (int i = 0; i < getChildCount(); i++)
		{
			getChildAt(i).setEnabled(enabled);
		}
	}
}
