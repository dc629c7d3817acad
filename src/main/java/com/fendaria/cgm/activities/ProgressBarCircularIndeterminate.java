/*
 * Measures itself as a 48 dp circle plus, when a caption is set, room for one line of text. Each
 * onDraw places the circle at the top of the padded area, or centred when there is spare height,
 * draws a 270° arc whose start angle comes from the uptime clock, and asks for the next animation
 * frame while running and visible. start and stop only switch that request on and off; the caption
 * setters also relayout because they change the measured size.
 */
package com.fendaria.cgm.activities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

/**
 * A spinner: a green arc turning round a filled inner circle, with an optional caption below it.
 * It turns while shown until stop is called.
 */
public class ProgressBarCircularIndeterminate extends View
{
	/**
	 * One full turn of the arc per second; the angle is derived from this on every frame.
	 */
	private static final long MILLISECONDS_PER_TURN = 1000;

	private final Paint m_arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint m_innerCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint m_textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF m_arcBounds = new RectF();
	private final float m_circleSize;
	private String m_progressText;
	/**
	 * True from construction, so the spinner turns as soon as it is shown without any call to
	 * start.
	 */
	private boolean m_isRunning = true;

	public ProgressBarCircularIndeterminate(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		m_circleSize = 48 * density;
		m_arcPaint.setColor(ContextCompat.getColor(context, R.color.dex_green));
		m_arcPaint.setStyle(Paint.Style.STROKE);
		m_arcPaint.setStrokeWidth(4 * density);
		m_innerCirclePaint.setColor(Color.WHITE);
		m_textPaint.setColor(ContextCompat.getColor(context, R.color.dex_gloomy_gray));
		// scaledDensity makes the caption follow the user's font size setting, unlike the circle
		// and stroke, which use density.
		m_textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
		m_textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void start()
	{
		m_isRunning = true;
		invalidate();
	}

	public void stop()
	{
		m_isRunning = false;
		invalidate();
	}

	public void setInnerCirclePaint(int color)
	{
		m_innerCirclePaint.setColor(color);
		invalidate();
	}

	public void setProgressText(int stringId)
	{
		m_progressText = getContext().getString(stringId);
		requestLayout();
		invalidate();
	}

	public void clearProgressText()
	{
		m_progressText = null;
		requestLayout();
		invalidate();
	}

	private float getTextHeight()
	{
		// One and a half lines of font spacing: onDraw puts the baseline 1.2 lines below the
		// circle, leaving room for descenders.
		return m_progressText == null ? 0 : m_textPaint.getFontSpacing() * 1.5f;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		float textWidth = m_progressText == null ? 0 : m_textPaint.measureText(m_progressText);
		// Wide enough for the wider of circle and caption; resolveSize then lets an exact or
		// smaller parent size win.
		int width = (int) Math.max(m_circleSize, textWidth) + getPaddingLeft() + getPaddingRight();
		int height = (int) (m_circleSize + getTextHeight()) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float centerX = getWidth() / 2f;
		// Spare height is split evenly above and below; if the view is smaller than its content,
		// the circle stays at the top padding instead of rising above it.
		float circleTop = getPaddingTop() + Math.max(0, (getHeight() - getPaddingTop() - getPaddingBottom() - m_circleSize - getTextHeight()) / 2);
		// The stroke is centred on the arc path, so insetting by half its width keeps the 4 dp
		// line inside the 48 dp square.
		float inset = m_arcPaint.getStrokeWidth() / 2;
		m_arcBounds.set(centerX - m_circleSize / 2 + inset, circleTop + inset, centerX + m_circleSize / 2 - inset, circleTop + m_circleSize - inset);
		canvas.drawCircle(m_arcBounds.centerX(), m_arcBounds.centerY(), m_arcBounds.width() / 2, m_innerCirclePaint);

		// E.g. uptime 12250 ms gives 250 ms into the turn, times 360 / 1000 = 90°, so the arc
		// starts at the bottom (angles run clockwise from three o'clock) and returns to the same
		// place every second.
		float startAngle = (SystemClock.uptimeMillis() % MILLISECONDS_PER_TURN) * 360f / MILLISECONDS_PER_TURN;
		canvas.drawArc(m_arcBounds, startAngle, 270, false, m_arcPaint);
		if (m_progressText != null)
		{
			canvas.drawText(m_progressText, centerX, circleTop + m_circleSize + m_textPaint.getFontSpacing() * 1.2f, m_textPaint);
		}
		// Redrawing stops once stop is called or the view is hidden; the invalidate in start sets
		// the loop going again.
		if (m_isRunning && getVisibility() == VISIBLE)
		{
			postInvalidateOnAnimation();
		}
	}
}
