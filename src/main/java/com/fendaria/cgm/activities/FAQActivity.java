/*
 * Shows the FAQ list fetched from the server while a progress bar runs. ReadFaqList builds the
 * address from the CountryUrl setting plus a localized part, and fetches the items on its worker
 * thread. It stores them in m_itemList, builds the adapter there, then posts the adapter to the
 * list view on the UI thread. Server errors become dialogs, and the progress bar is hidden when
 * the task ends either way.
 */
package com.fendaria.cgm.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.fendaria.cgm.appcompatability.webservice_exceptions.ServerUnreachableWSException;
import com.fendaria.cgm.appcompatability.webservice_exceptions.ServiceUnavailableWSException;
import com.fendaria.cgm.appcompatability.webservice_exceptions.UnknownWSException;
import com.fendaria.cgm.share.ShareService;

import java.util.List;

/**
 * The FAQ list from the website. ReadFaqList loads it off the UI thread; a tapped
 * question opens its answer page in DexWebViewActivity.
 */
public class FAQActivity extends Activity
{
    View m_progressBar;
    /**
     * Written on the worker thread and then read through the adapter on the UI thread.
     */
    List<ShareService.FaqItem> m_itemList;
    /**
     * Built in createListAdapters before updateViewWithListOnUiThread posts it, so the posted
     * runnable finds it set.
     */
    FAQListAdapter m_listAdapter;

    /**
     * Called on ReadFaqList's worker thread, so it builds the adapter without touching a view.
     */
    final void createListAdapters()
    {
        m_listAdapter = new FAQListAdapter(this, m_itemList);
    }

    /**
     * The category names the list the page came from; the page itself is the URL.
     */
    final void loadWebView(String category, String url, String title)
    {
        Bundle extras = new Bundle();
        // These are the extra keys DexWebViewActivity reads for its title and its page.
        extras.putString("TITLE", title);
        extras.putString("URL", url);
        Intent intent = new Intent(this, DexWebViewActivity.class);
        intent.putExtras(extras);
        startActivity(intent);
    }

    /**
     * Any thread.
     */
    final void showDialogWithString(final int stringId)
    {
        // The errors are caught on the worker thread, but a dialog must be built and shown on the
        // UI thread.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                new DexDialogBuilder(FAQActivity.this)
                        .setContentText(stringId)
                        .setPositiveButton(R.string.ok, null)
                        .setLoggingText(getString(stringId))
                        .show();
            }
        });
    }

    /**
     * Any thread.
     */
    final void updateViewWithListOnUiThread(final List<ShareService.FaqItem> items)
    {
        // Sets the adapter built in createListAdapters; it must have been built before this is
        // called.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                ((ListView) findViewById(R.id.faq_list)).setAdapter(m_listAdapter);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        m_progressBar = findViewById(R.id.faq_progress);

        // The task holds the activity and writes its fields from its worker thread.
        new ReadFaqList(this).execute();
    }

    static class ReadFaqList extends AsyncTask<Void, Void, Integer>
    {
        final FAQActivity activity;

        ReadFaqList(FAQActivity activity)
        {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute()
        {
            // Runs on the UI thread before doInBackground starts, so the bar is visible during the
            // fetch.
            this.activity.m_progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Integer doInBackground(Void... params)
        {
            try
            {
                // The FAQ lies under the website's base address, which the CountryUrl setting holds
                // (R.string.url_faq names the same place on the default website).
                String url = ActivitiesConnections.instance().getCgmPresentationExtension().getKeyValues().getCountryUrl() + "faq/";
                url = url + WebUrlBuilder.getLocalizedUrl(this.activity.getApplicationContext());
                this.activity.m_itemList = ActivitiesConnections.instance().getShareComponent().readFAQItems(url);
                // The adapter has to exist before the next call posts it to the list view.
                this.activity.createListAdapters();
                this.activity.updateViewWithListOnUiThread(this.activity.m_itemList);
            }
            catch (ServerUnreachableWSException e)
            {
                // An unreachable server gets the no-internet text; an unavailable service or an
                // unknown error gets the server-down text.
                this.activity.showDialogWithString(R.string.dex_general_no_internet);
            }
            catch (ServiceUnavailableWSException | UnknownWSException e)
            {
                this.activity.showDialogWithString(R.string.dex_general_server_down);
            }

            // Every path returns null, and onPostExecute does not read the result.
            return null;
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            // Runs on the UI thread after the fetch, whether it succeeded or a caught error showed
            // a dialog.
            this.activity.m_progressBar.setVisibility(View.INVISIBLE);
        }
    }
}
