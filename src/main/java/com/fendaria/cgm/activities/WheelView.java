/*
 * Draws the current item and its two neighbours from an integer adapter, and turns vertical drags
 * into index changes. setViewAdapter and setCyclic set the state that setCurrentIndex, onDraw and
 * onTouchEvent read. Every index change, whether from a drag or a direct call, goes through
 * setCurrentIndex, which wraps or clamps the index and tells listeners. All sizes follow from one
 * 24sp text size: an item is 1.5 times that high, and the view asks for three items of height.
 */
package com.fendaria.cgm.activities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical scroll picker: the current item in the middle, its neighbours above and below.
 * Dragging up or down by an item's height moves to the next or previous item; a cyclic wheel wraps
 * around at its ends.
 */
public class WheelView extends View
{
	public interface OnWheelChangedListener
	{
		void onChanged(WheelView wheel, int oldValue, int newValue);
	}

	private static final int VISIBLE_ITEMS = 3;

	private final Paint m_currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint m_neighbourPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * setCurrentIndex iterates over a copy of this list, so a listener may add listeners during
	 * its callback.
	 */
	private final List<OnWheelChangedListener> m_changingListeners = new ArrayList<OnWheelChangedListener>();
	private CustomIntegerNumericWheelAdapter m_adapter;
	private int m_currentIndex = 0;
	private boolean m_isCyclic = false;
	private float m_lastTouchY;

	public WheelView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, getResources().getDisplayMetrics());
		m_currentPaint.setTextSize(textSize);
		m_currentPaint.setTextAlign(Paint.Align.CENTER);
		m_currentPaint.setColor(getResources().getColor(R.color.dex_green));
		m_neighbourPaint.setTextSize(textSize * 0.75f);
		m_neighbourPaint.setTextAlign(Paint.Align.CENTER);
		m_neighbourPaint.setColor(getResources().getColor(R.color.dex_gloomy_gray));
	}

	public void setViewAdapter(CustomIntegerNumericWheelAdapter adapter)
	{
		m_adapter = adapter;
		invalidate();
	}

	public void setCyclic(boolean isCyclic)
	{
		m_isCyclic = isCyclic;
	}

	public void addChangingListener(OnWheelChangedListener listener)
	{
		m_changingListeners.add(listener);
	}

	public int getCurrentIndex()
	{
		return m_currentIndex;
	}

	/**
	 * An index outside the items wraps on a cyclic wheel and is clamped otherwise. Listeners hear
	 * of a change.
	 */
	public void setCurrentIndex(int index)
	{
		int count = getItemsCount();
		if (count == 0)
		{
			return;
		}
		if (m_isCyclic)
		{
			// Java's % keeps the sign of the dividend, so the index is wrapped twice: with 5
			// items, -1 % 5 is -1, adding 5 gives 4, and 4 % 5 is 4, the last item.
			index = ((index % count) + count) % count;
		}
		else
		{
			// Clamping to 0 and count - 1: with 5 items, 7 becomes 4 and -2 becomes 0.
			index = Math.max(0, Math.min(count - 1, index));
		}
		// Listeners hear only of a real change, but the view is redrawn either way.
		if (index != m_currentIndex)
		{
			int oldIndex = m_currentIndex;
			m_currentIndex = index;
			for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(m_changingListeners))
			{
				listener.onChanged(this, oldIndex, index);
			}
		}
		invalidate();
	}

	private int getItemsCount()
	{
		return m_adapter == null ? 0 : m_adapter.getItemsCount();
	}

	/**
	 * Row spacing is 1.5 times the current item's text size, so 24sp text gives 36sp rows.
	 */
	private float getItemHeight()
	{
		return m_currentPaint.getTextSize() * 1.5f;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The preferred size is three text sizes wide and three rows high. resolveSize lets the
		// parent's measure spec limit or override it.
		int width = (int) (m_currentPaint.getTextSize() * 3);
		int height = (int) (getItemHeight() * VISIBLE_ITEMS);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		int count = getItemsCount();
		if (count == 0)
		{
			return;
		}
		float centerX = getWidth() / 2f;
		// ascent is negative, so subtracting half of descent + ascent moves the baseline down
		// until the text's centre sits on the view's middle.
		float centerY = getHeight() / 2f - (m_currentPaint.descent() + m_currentPaint.ascent()) / 2f;
		canvas.drawText(m_adapter.getItemText(m_currentIndex), centerX, centerY, m_currentPaint);
		int previous = m_currentIndex - 1;
		int next = m_currentIndex + 1;
		if (m_isCyclic)
		{
			// On a cyclic wheel the neighbours wrap: with 5 items at index 0, previous -1 becomes
			// 4, and next 5 at index 4 becomes 0.
			previous = (previous + count) % count;
			next = next % count;
		}
		// On a non-cyclic wheel the first item has no neighbour above and the last none below, so
		// those are left undrawn.
		if (previous >= 0)
		{
			canvas.drawText(m_adapter.getItemText(previous), centerX, centerY - getItemHeight(), m_neighbourPaint);
		}
		if (next < count)
		{
			canvas.drawText(m_adapter.getItemText(next), centerX, centerY + getItemHeight(), m_neighbourPaint);
		}
	}

	/**
	 * Each item's height dragged moves one item: dragging up shows the next item.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				m_lastTouchY = event.getY();
				return true;
			case MotionEvent.ACTION_MOVE:
				// The cast truncates toward zero. With 54px rows, dragging up 120px gives 2 steps
				// and dragging down 50px gives 0.
				int steps = (int) ((m_lastTouchY - event.getY()) / getItemHeight());
				if (steps != 0)
				{
					// Only the whole rows consumed are taken off the anchor. In the 120px example
					// the anchor moves 108px and the remaining 12px count toward the next step.
					m_lastTouchY -= steps * getItemHeight();
					setCurrentIndex(m_currentIndex + steps);
				}
				return true;
			default:
				// Other actions, such as ACTION_UP, go to View's default handling.
				return super.onTouchEvent(event);
		}
	}
}
