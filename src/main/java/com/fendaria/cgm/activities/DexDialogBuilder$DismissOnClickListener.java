package com.fendaria.cgm.activities;

import android.view.View;

import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.tech_support_logger.TechSupportLogger;

class DexDialogBuilder$DismissOnClickListener implements View.OnClickListener {
	final DexDialogBuilder builder;

	private final View.OnClickListener m_listener;

	public DexDialogBuilder$DismissOnClickListener(DexDialogBuilder builder, View.OnClickListener listener) {
		this.builder = builder;
		m_listener = listener;
	}

	@Override
	public void onClick(View v) {
		// The caller's listener runs before the dialog closes.
		m_listener.onClick(v);
		builder.m_dexDialog.dismiss();

		builder.dialogDisplaying = false;

		// Seconds since the dialog was shown: shown at 100 s and clicked at 130 s gives 30.
		// Dialogs opened with showAlert() are logged as alerts.
		long screenVisibleTime = SystemTime.getCurrentSystemTime().getTimeInSeconds() - builder.m_timeAlertWasShown.getTimeInSeconds();
		if (builder.m_isShowingAlert) {
			TechSupportLogger.logAlertDialogDisappearing(builder.m_loggingText, screenVisibleTime);
		}
		else {
			TechSupportLogger.logDialogDisappearing(builder.m_loggingText, screenVisibleTime);
		}
	}
}
