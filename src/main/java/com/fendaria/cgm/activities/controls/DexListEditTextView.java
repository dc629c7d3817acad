package com.fendaria.cgm.activities.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendaria.cgm.activities.R;

/**
 * A list row with a title (app:dexTitle) and a text the user may change. Edit makes the text
 * editable and disables the sibling rows; Save (or the keyboard's Done) hands a changed text to
 * the save listener on a worker thread, because saving goes to the server. The row keeps the text
 * when the listener returns true and goes back to the last kept text otherwise.
 */
public class DexListEditTextView extends LinearLayout
{
	public interface onSaveListener
	{
		boolean onSave(DexListEditTextView view, String text);
	}

	public interface IOnSave
	{
		boolean onSave(String text);
	}

	private final Handler m_mainHandler = new Handler(Looper.getMainLooper());
	private final EditText m_editText;
	private final Button m_editButton;
	private DexListEditTextView[] m_siblings = new DexListEditTextView[0];
	private onSaveListener m_onSave;
	private String m_keptText = "";

	public DexListEditTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.dex_list_edit_text_view, this, true);
		m_editText = (EditText) findViewById(R.id.dex_list_edit_text);
		m_editButton = (Button) findViewById(R.id.dex_list_edit_button);

		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.DexListView);
		((TextView) findViewById(R.id.dex_list_title)).setText(attributes.getString(R.styleable.DexListView_dexTitle));
		attributes.recycle();

		setEditing(false);
		m_editButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (isEditing())
				{
					save();
				}
				else
				{
					startEditing();
				}
			}
		});
		m_editText.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
			{
				if (actionId == EditorInfo.IME_ACTION_DONE && isEditing())
				{
					save();
					return true;
				}
				return false;
			}
		});
	}

	public static void enableSiblingList(DexListEditTextView[] siblings)
	{
		setSiblingsEnabled(siblings, null, true);
	}

	public static void disableSiblingList(DexListEditTextView[] siblings)
	{
		setSiblingsEnabled(siblings, null, false);
	}

	private static void setSiblingsEnabled(DexListEditTextView[] siblings, DexListEditTextView except, boolean enabled)
	{
		for (DexListEditTextView sibling : siblings)
		{
			if (sibling != null && sibling != except)
			{
				sibling.setEnabled(enabled);
				sibling.m_editButton.setEnabled(enabled);
				sibling.m_editText.setEnabled(enabled);
			}
		}
	}

	/**
	 * The rows disabled while this one is being edited; it may include this row.
	 */
	public void setSiblingList(DexListEditTextView[] siblings)
	{
		m_siblings = siblings;
	}

	public void setOnSave(onSaveListener onSave)
	{
		m_onSave = onSave;
	}

	public void setOnSave(final IOnSave onSave)
	{
		m_onSave = new onSaveListener()
		{
			@Override
			public boolean onSave(DexListEditTextView view, String text)
			{
				return onSave.onSave(text);
			}
		};
	}

	/**
	 * The field itself; it is clickable only while the row is being edited.
	 */
	public View getDexAccountEditText()
	{
		return m_editText;
	}

	public void setText(String text)
	{
		m_keptText = text == null ? "" : text;
		m_editText.setText(m_keptText);
	}

	/**
	 * Sets and keeps the text; callable from any thread.
	 */
	public void revertToText(final String text)
	{
		m_mainHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				setText(text);
			}
		});
	}

	/**
	 * Drops the change and ends editing.
	 */
	public void cancelEditing()
	{
		m_editText.setText(m_keptText);
		setEditing(false);
		setSiblingsEnabled(m_siblings, this, true);
	}

	private boolean isEditing()
	{
		return m_editText.isClickable();
	}

	private void setEditing(boolean isEditing)
	{
		m_editText.setClickable(isEditing);
		m_editText.setFocusable(isEditing);
		m_editText.setFocusableInTouchMode(isEditing);
		m_editText.setCursorVisible(isEditing);
		m_editButton.setText(isEditing ? R.string.dex_list_save : R.string.dex_list_edit);
		InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (isEditing)
		{
			m_editText.requestFocus();
			m_editText.setSelection(m_editText.length());
			inputMethodManager.showSoftInput(m_editText, InputMethodManager.SHOW_IMPLICIT);
		}
		else
		{
			m_editText.clearFocus();
			inputMethodManager.hideSoftInputFromWindow(m_editText.getWindowToken(), 0);
		}
	}

	private void startEditing()
	{
		setSiblingsEnabled(m_siblings, this, false);
		setEditing(true);
	}

	/**
	 * An unchanged text only ends editing. The row stays disabled until the listener answers.
	 */
	private void save()
	{
		final String text = m_editText.getText().toString();
		if (text.equals(m_keptText) || m_onSave == null)
		{
			m_keptText = text;
			cancelEditing();
			return;
		}
		setEditing(false);
		m_editButton.setEnabled(false);
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				final boolean isKept = m_onSave.onSave(DexListEditTextView.this, text);
				m_mainHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if (isKept)
						{
							m_keptText = text;
						}
						m_editText.setText(m_keptText);
						m_editButton.setEnabled(true);
						setSiblingsEnabled(m_siblings, DexListEditTextView.this, true);
					}
				});
			}
		}, "DexListEditTextView save").start();
	}
}
