/*
 * Turns the FAQ list that FAQActivity loaded into rows that show each question's title. getView
 * reuses a recycled row when one is given and attaches a new FaqItemClickListener for that row's
 * item every time, so a reused row never opens its old item. A click checks connectivity through
 * the adapter, logs an analytics event and asks the calling activity to open the answer page.
 * Offline, it shows a red toast instead.
 */
package com.fendaria.cgm.activities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fendaria.cgm.logging.AppLog;
import com.fendaria.cgm.share.ShareService;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One row per FAQ question; a tap is handled by FaqItemClickListener.
 */
public class FAQListAdapter extends BaseAdapter
{
    /**
     * The same object as m_callingActivity, kept as a Context for inflating rows and reaching
     * system services and resources.
     */
    final Context m_activityContext;
    final FAQActivity m_callingActivity;
    /**
     * Held as given, not copied; getCount and getItem read it directly, so it must not be null.
     */
    private final List<ShareService.FaqItem> m_items;

    public FAQListAdapter(FAQActivity callingActivity, List<ShareService.FaqItem> items)
    {
        m_callingActivity = callingActivity;
        m_activityContext = callingActivity;
        m_items = items;
    }

    /** Returns true if an internet connection is available on the device */
    final boolean isNetworkAvailable()
    {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) m_activityContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network means no connection, and a connection still being set up counts as
        // available.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    @Override
    public int getCount()
    {
        return m_items.size();
    }

    @Override
    public ShareService.FaqItem getItem(int position)
    {
        return m_items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position serves as the ID, so IDs shift if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        // convertView is null when no recycled row exists; a reused row has the same layout, so
        // only its text and listener are reset below.
        if (row == null)
        {
            row = LayoutInflater.from(m_activityContext).inflate(R.layout.faq_list_item, parent, false);
        }

        ShareService.FaqItem item = getItem(position);
        ((TextView) row.findViewById(R.id.faq_question)).setText(item.getTitle());
        row.setOnClickListener(new FaqItemClickListener(this, item));

        return row;
    }

    static class FaqItemClickListener implements View.OnClickListener
    {
        final FAQListAdapter adapter;
        final ShareService.FaqItem faqItem;

        FaqItemClickListener(FAQListAdapter adapter, ShareService.FaqItem faqItem)
        {
            this.adapter = adapter;
            this.faqItem = faqItem;
        }

        @Override
        public void onClick(View view)
        {
            // Without a network, only a toast is shown and no page loads.
            if (this.adapter.isNetworkAvailable())
            {
                Map<String, String> eventParams = new HashMap<>();
                // The analytics event records which item was opened, keyed "Item:".
                eventParams.put("Item:", this.faqItem.getTitle());
                FlurryAgent.logEvent(this.adapter.m_activityContext.getResources().getString(R.string.flurry_evt_FAQ_Viewed), eventParams);

                // loadWebView puts only the title and URL into the intent, so the "FAQ" category
                // goes no further.
                this.adapter.m_callingActivity.loadWebView("FAQ", this.faqItem.getWebViewUrl(), this.faqItem.getTitle());

                AppLog.i("Test", this.faqItem.getWebViewUrl());
            }
            else
            {
                (new ToastHelper(this.adapter.m_callingActivity)).showRedXToast(R.string.toast_no_internet);
            }
        }
    }
}
