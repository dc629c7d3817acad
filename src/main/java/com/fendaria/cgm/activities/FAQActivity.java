package com.fendaria.cgm.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.fendaria.cgm.share.ShareService;

import java.util.List;

/**
 * The FAQ list from the website. FAQActivity$ReadFaqList loads it off the UI thread; a tapped
 * question opens its answer page in DexWebViewActivity.
 */
public class FAQActivity extends Activity
{
    View m_progressBar;
    List<ShareService.FaqItem> m_itemList;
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

        new FAQActivity$ReadFaqList(this).execute();
    }
}
