package com.fendaria.cgm.activities;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A list row that leads to another screen: a title, an optional summary under it and an optional
 * end text (id dex_list_end_text) at its right. The layout sets them with app:dexTitle,
 * app:dexSummary and app:dexEndText, and the row's tap with android:onClick.
 */
public class DexListNavView extends LinearLayout
{
	private static final float DISABLED_ALPHA = 0.4f;

	private final TextView m_titleView;
	private final TextView m_summaryView;
	private final TextView m_endTextView;

	public DexListNavView(Context context, AttributeSet attrs)
	{
		this(context, attrs, R.layout.dex_list_nav_view);
	}

	/**
	 * For rows with more in them; the row layout must hold dex_list_title, dex_list_summary and
	 * dex_list_end_text.
	 */
	protected DexListNavView(Context context, AttributeSet attrs, int rowLayoutId)
	{
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		LayoutInflater.from(context).inflate(rowLayoutId, this, true);
		m_titleView = (TextView) findViewById(R.id.dex_list_title);
		m_summaryView = (TextView) findViewById(R.id.dex_list_summary);
		m_endTextView = (TextView) findViewById(R.id.dex_list_end_text);

		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.DexListView);
		setShownText(m_titleView, attributes.getString(R.styleable.DexListView_dexTitle));
		setShownText(m_summaryView, attributes.getString(R.styleable.DexListView_dexSummary));
		setShownText(m_endTextView, attributes.getString(R.styleable.DexListView_dexEndText));
		attributes.recycle();
	}

	private static void setShownText(TextView view, String text)
	{
		view.setText(text);
		view.setVisibility(text == null ? GONE : VISIBLE);
	}

	public void setEndText(String endText)
	{
		setShownText(m_endTextView, endText);
	}

	/**
	 * A disabled row is greyed out and ignores taps.
	 */
	public void setDisableAttributes(boolean isDisabled)
	{
		setEnabled(!isDisabled);
		for (int i = 0; i < getChildCount(); i++)
		{
			getChildAt(i).setEnabled(!isDisabled);
		}
		setAlpha(isDisabled ? DISABLED_ALPHA : 1f);
	}
}
