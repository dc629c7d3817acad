package com.fendaria.cgm.activities;

import android.os.AsyncTask;
import android.view.View;

import com.fendaria.cgm.appcompatability.webservice_exceptions.ServerUnreachableWSException;
import com.fendaria.cgm.appcompatability.webservice_exceptions.ServiceUnavailableWSException;
import com.fendaria.cgm.appcompatability.webservice_exceptions.UnknownWSException;

/**
 * Loads the FAQ list off the UI thread and shows the progress bar meanwhile.
 */
class FAQActivity$ReadFaqList extends AsyncTask<Void, Void, Integer> {
	final FAQActivity activity;

	FAQActivity$ReadFaqList(FAQActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		this.activity.m_progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	protected Integer doInBackground(Void... params) {
		try {
			// The FAQ lies under the website's base address, which the CountryUrl setting holds
			// (R.string.url_faq names the same place on the default website).
			String url = ActivitiesConnections.instance().getCgmPresentationExtension().getKeyValues().getCountryUrl() + "faq/";
			// The localized suffix is appended to the base FAQ URL.
			url = url + WebUrlBuilder.getLocalizedUrl(this.activity.getApplicationContext());
			this.activity.m_itemList = ActivitiesConnections.instance().getShareComponent().readFAQItems(url);
			this.activity.createListAdapters();
			this.activity.updateViewWithListOnUiThread(this.activity.m_itemList);
		} catch (ServerUnreachableWSException e) {
			// An unreachable server means no connection, while other service errors show the
			// server-down message.
			this.activity.showDialogWithString(R.string.dex_general_no_internet);
		} catch (ServiceUnavailableWSException | UnknownWSException e) {
			this.activity.showDialogWithString(R.string.dex_general_server_down);
		}

		// The result is unused. onPostExecute hides the progress bar whether or not loading
		// worked.
		return null;
	}

	@Override
	protected void onPostExecute(Integer result) {
		this.activity.m_progressBar.setVisibility(View.INVISIBLE);
	}
}
