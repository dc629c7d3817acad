/*
 * Recomputes the text size each time the width or the text changes, always starting again from the
 * size read at construction. A private Paint copy measures trial sizes, so the visible text is
 * changed only once, with the final size.
 */
package com.fendaria.cgm.activities.controls;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one-line TextView that shrinks its text, from the size the layout gives it down to 8sp, until
 * the text fits its width.
 */
public class AutoFitTextView extends TextView
{
	private final float m_maxTextSize;
	private final float m_minTextSize;
	/**
	 * Used only for measuring; it is a copy of the view's paint with the trial size applied.
	 */
	private final Paint m_measurePaint = new Paint();

	public AutoFitTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		m_maxTextSize = getTextSize();
		m_minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, getResources().getDisplayMetrics());
		setMaxLines(1);
	}

	private void fitText(int width)
	{
		int availableWidth = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
		// Before the first layout the width is 0, and during construction the TextView constructor
		// can set text before these fields are assigned; both guards leave the size untouched in
		// those cases.
		if (availableWidth <= 0 || m_maxTextSize == 0)
		{
			return;
		}
		String text = getText().toString();
		float size = m_maxTextSize;
		m_measurePaint.set(getPaint());
		m_measurePaint.setTextSize(size);
		// The step is one pixel. For example, starting at 48px with a 21px floor, the loop stops
		// at 21px at the latest, after at most 27 measurements.
		while (size > m_minTextSize && m_measurePaint.measureText(text) > availableWidth)
		{
			size -= 1;
			m_measurePaint.setTextSize(size);
		}
		// The sizes are pixel values taken from getTextSize, so they are applied as pixels;
		// passing them as sp would scale them a second time.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// Only the width affects the fit, so a change of height alone does no work.
		if (w != oldw)
		{
			fitText(w);
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
	{
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		fitText(getWidth());
	}
}
