/*
 * Builds and shows the app's standard dialog: a window with no title whose content area and button
 * row are view stubs, inflated on demand. The setters return the builder for chaining and are
 * called before show or showAlert. Both of those end in showDialog, which displays the dialog only
 * while the builder's activity is still the current one, and records when and how it appeared.
 * Button clicks go through DismissOnClickListener, which runs the caller's listener, dismisses the
 * dialog and logs how long it was visible from that recorded state.
 */
package com.fendaria.cgm.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fendaria.cgm.logging.AppLog;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.tech_support_logger.TechSupportLogger;

public class DexDialogBuilder {
	private final static String TAG = DexDialogBuilder.class.getSimpleName();

	public interface OnCustomLayout {
		public void onLayout(ViewGroup contentLayout);
	}

	private boolean m_cancelable = true;

	private View m_buttonView;
	private ViewGroup m_content;
	private ViewStub m_contentStub;
	private ViewStub m_buttonStub;
	private ScrollView m_scrollView;
	/**
	 * Created once in the constructor; every setter configures this same dialog.
	 */
	final Dialog m_dexDialog;
	private Context m_context;

	/**
	 * Set by showDialog and read by DismissOnClickListener, which uses it to choose between the
	 * alert log entry and the plain one.
	 */
	boolean m_isShowingAlert;
	/**
	 * Start time for the visible duration logged on button clicks.
	 */
	SystemTime m_timeAlertWasShown;
	String m_loggingText;

	boolean dialogDisplaying = false;  // set once the dialog shows, cleared once it is dismissed



	public DexDialogBuilder(Activity context) {
		m_context = context;
		m_dexDialog = new DexDialog(context);
		m_dexDialog.setCancelable(m_cancelable);
		m_dexDialog.setCanceledOnTouchOutside(m_cancelable);
		m_dexDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_dexDialog.setContentView(R.layout.dex_dialog);
		// Also covers back-press, touches outside the dialog and other dismissals, not only the
		// button paths that clear the flag themselves.
		m_dexDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				dialogDisplaying = false;
			}
		});

		// Both stubs stay uninflated until a content or button setter runs, so a dialog with no
		// button setter has no button row.
		m_contentStub = (ViewStub) m_dexDialog.findViewById(R.id.customContent);
		m_buttonStub = (ViewStub) m_dexDialog.findViewById(R.id.dualButtonLayout);

		m_scrollView = (ScrollView) m_dexDialog.findViewById(R.id.contentScrollView);
	}


	public DexDialogBuilder alterDialogLayout(){
		Rect visibleCanvasSize = new Rect();
		m_dexDialog.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleCanvasSize);
		// Fixes the scroll area's height at 47% of the window's visible height. For example, a
		// visible frame 1000 pixels high gives 470 pixels; the int cast drops any fraction.
		LinearLayout.LayoutParams params =  new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int)(visibleCanvasSize.height() * 0.47));
		m_scrollView.setLayoutParams(params);
		return this;
	}


	public boolean currentlyVisible(){
		return dialogDisplaying;
	}

	public DexDialogBuilder setCancelable(Boolean cancelable) {
		m_cancelable = cancelable;
		m_dexDialog.setCancelable(m_cancelable);
		m_dexDialog.setCanceledOnTouchOutside(m_cancelable);

		return this;
	}


	private void inflateContentLayout(int layoutId) {
		// A ViewStub can inflate only once, so the first content setter fixes the layout. Later
		// calls reuse m_content and only look up or add views inside it.
		if (m_content == null) {
			m_contentStub.setLayoutResource(layoutId);
			m_content = (ViewGroup) m_contentStub.inflate();
		}
	}


	public DexDialogBuilder setContentLayout(int contentLayoutId) {
		inflateContentLayout(contentLayoutId);

		return this;
	}

	public DexDialogBuilder setContentLayout(int contentLayoutId, OnCustomLayout onCustomLayout) {
		inflateContentLayout(contentLayoutId);
		onCustomLayout.onLayout(m_content);

		return this;
	}

	public DexDialogBuilder setContentText(int content) {
		inflateContentLayout(R.layout.dex_dialog_text);
		TextView textView = (TextView) m_content.findViewById(R.id.dex_dialog_text);
		textView.setText(content);

		return this;
	}

	public DexDialogBuilder setContentText(String content) {
		inflateContentLayout(R.layout.dex_dialog_text);
		TextView textView = (TextView) m_content.findViewById(R.id.dex_dialog_text);
		textView.setText(content);

		return this;
	}

	public DexDialogBuilder setContentView(View contentView) {
		inflateContentLayout(R.layout.dex_dialog_content);
		// Appends, so repeated calls stack views in the same container.
		m_content.addView(contentView);

		return this;
	}

	public DexDialogBuilder setDismissButtonVisibility(boolean visible) {
		// This button closes the dialog directly, without the disappearing log entry that the
		// action buttons write.
		View dismissButton = m_dexDialog.findViewById(R.id.dex_dialog_dismiss);

		if (visible) {
			dismissButton.setVisibility(View.VISIBLE);
			dismissButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					m_dexDialog.dismiss();
					dialogDisplaying = false;
				}
			});
		} else {
			dismissButton.setVisibility(View.GONE);
			dismissButton.setOnClickListener(null);
		}

		return this;
	}

	public DexDialogBuilder setLoggingText(String loggingText) {
		m_loggingText = loggingText;

		return this;
	}

	private boolean isButtonsInflated() {
		return m_buttonView != null;
	}

	private void inflateButtons() {
		if (!isButtonsInflated()) {
			m_buttonView = m_buttonStub.inflate();

			// Both buttons start hidden. setupButton shows only the ones a caller configures, so a
			// dialog given one button shows just that button.
			View v = m_buttonView.findViewById(R.id.actualPositive);
			v.setVisibility(View.GONE);

			v = m_buttonView.findViewById(R.id.actualNegative);
			v.setVisibility(View.GONE);
		}
	}

	private void setupButton(int which, String buttonText, final @Nullable View.OnClickListener listener) {
		Button button = (Button) m_buttonView.findViewById(which);
		button.setVisibility(View.VISIBLE);
		button.setText(buttonText);

		View.OnClickListener dismissListener;
		// A null listener becomes a no-op, so DismissOnClickListener can always call it and the
		// button simply dismisses.
		if (listener == null) {
			dismissListener = new View.OnClickListener() {
				public void onClick(View v) {
				}
			};
		} else {
			dismissListener = listener;
		}

		button.setOnClickListener(new DismissOnClickListener(this, dismissListener));
	}

	public DexDialogBuilder setNegativeButton(int buttonTextResourceId, final @Nullable View.OnClickListener listener) {
		String buttonText = m_context.getResources().getString(buttonTextResourceId);
		return setNegativeButton(buttonText, listener);
	}

	public DexDialogBuilder setNegativeButton(String buttonText, final @Nullable View.OnClickListener listener) {
		inflateButtons();
		setupButton(R.id.actualNegative, buttonText, listener);

		return this;
	}

	public DexDialogBuilder setPositiveButton(int buttonTextResourceId, final @Nullable View.OnClickListener listener) {
		String buttonText = m_context.getResources().getString(buttonTextResourceId);
		return setPositiveButton(buttonText, listener);
	}

	public DexDialogBuilder setPositiveButton(String buttonText, final @Nullable View.OnClickListener listener) {
		inflateButtons();
		setupButton(R.id.actualPositive, buttonText, listener);

		return this;
	}

	public Dialog show() {
		return showDialog(false);
	}

	public Dialog showAlert() {
		return showDialog(true);
	}

	protected Dialog showDialog(boolean isAlert) {
		Activity activity = AlertLifecycleCallbacks.getCurrentActivity();
		// Compared by identity. If another activity became current after the builder was made,
		// nothing is shown or logged, but the unshown dialog is still returned.
		if (activity != null && activity == m_context) {
			m_dexDialog.show();
			dialogDisplaying = true;

			m_isShowingAlert = isAlert;
			// The time and the alert flag are overwritten on each show, so the logged duration
			// counts from the most recent show.
			m_timeAlertWasShown = SystemTime.getCurrentSystemTime();
			TechSupportLogger.logDialogAppearing(m_loggingText);
		}
		else {
			AppLog.e(TAG, "Activity changed, not displaying dialog");
		}
		return m_dexDialog;
	}

	static class DismissOnClickListener implements View.OnClickListener {
		final DexDialogBuilder builder;

		private final View.OnClickListener m_listener;

		public DismissOnClickListener(DexDialogBuilder builder, View.OnClickListener listener) {
			this.builder = builder;
			m_listener = listener;
		}

		@Override
		public void onClick(View v) {
			// The caller's listener runs while the dialog is still showing; dismissal and logging
			// follow.
			m_listener.onClick(v);
			builder.m_dexDialog.dismiss();

			builder.dialogDisplaying = false;

			// Difference in whole seconds: a dialog shown at 100 s and clicked at 112 s logs 12.
			long screenVisibleTime = SystemTime.getCurrentSystemTime().getTimeInSeconds() - builder.m_timeAlertWasShown.getTimeInSeconds();
			if (builder.m_isShowingAlert) {
				TechSupportLogger.logAlertDialogDisappearing(builder.m_loggingText, screenVisibleTime);
			}
			else {
				TechSupportLogger.logDialogDisappearing(builder.m_loggingText, screenVisibleTime);
			}
		}
	}
}
