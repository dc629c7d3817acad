package com.fendaria.cgm.activities;

import android.view.View;

import com.fendaria.cgm.logging.AppLog;
import com.fendaria.cgm.share.ShareService;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

class FAQListAdapter$1 implements View.OnClickListener {
	final FAQListAdapter adapter;
	final ShareService.FaqItem faqItem;

	FAQListAdapter$1(FAQListAdapter adapter, ShareService.FaqItem faqItem) {
		this.adapter = adapter;
		this.faqItem = faqItem;
	}

	@Override
	public void onClick(View view) {
		// Without a network, only a toast is shown and no page loads.
		if (this.adapter.isNetworkAvailable()) {
			Map<String, String> eventParams = new HashMap<>();
			// The analytics event records which item was opened, keyed "Item:".
			eventParams.put("Item:", this.faqItem.getTitle());
			FlurryAgent.logEvent(this.adapter.m_activityContext.getResources().getString(R.string.flurry_evt_FAQ_Viewed), eventParams);

			this.adapter.m_callingActivity.loadWebView("FAQ", this.faqItem.getWebViewUrl(), this.faqItem.getTitle());

			AppLog.i("Test", this.faqItem.getWebViewUrl());
		} else {
			(new ToastHelper(this.adapter.m_callingActivity)).showRedXToast(R.string.toast_no_internet);
		}
	}
}
