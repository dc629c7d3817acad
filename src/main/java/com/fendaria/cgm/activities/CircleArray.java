package com.fendaria.cgm.activities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of page dots; the dot of the current page is filled in green, the others grey. The
 * current page starts at the first and stays within the dots.
 */
public class CircleArray extends View
{
	private final Paint m_currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint m_otherPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float m_diameter;
	private int m_numCircles;
	private int m_current;

	public CircleArray(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		m_currentPaint.setColor(ContextCompat.getColor(context, R.color.dex_green));
		m_otherPaint.setColor(ContextCompat.getColor(context, R.color.dex_light_gray));
		m_diameter = 10 * getResources().getDisplayMetrics().density;
	}

	public void setNumCircles(int numCircles)
	{
		m_numCircles = numCircles;
		m_current = Math.max(0, Math.min(m_current, numCircles - 1));
		requestLayout();
		invalidate();
	}

	public void increment()
	{
		if (m_current < m_numCircles - 1)
		{
			m_current++;
			invalidate();
		}
	}

	public void decrement()
	{
		if (m_current > 0)
		{
			m_current--;
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = (int) (m_numCircles * m_diameter * 2) + getPaddingLeft() + getPaddingRight();
		int height = (int) m_diameter + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	/**
	 * Each dot sits in a cell twice its width; the cells are centred in the view.
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		float radius = m_diameter / 2;
		float left = (getWidth() - m_numCircles * m_diameter * 2) / 2;
		float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < m_numCircles; i++)
		{
			canvas.drawCircle(left + m_diameter * (2 * i + 1), centerY, radius, i == m_current ? m_currentPaint : m_otherPaint);
		}
	}
}
