package com.fendaria.cgm.activities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fendaria.cgm.share.ShareService;

import java.util.List;

/**
 * One row per FAQ question; a tap is handled by FAQListAdapter$1. It has no anonymous classes,
 * because the name FAQListAdapter$1 is taken.
 */
public class FAQListAdapter extends BaseAdapter
{
    final Context m_activityContext;
    final FAQActivity m_callingActivity;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        if (row == null)
        {
            row = LayoutInflater.from(m_activityContext).inflate(R.layout.faq_list_item, parent, false);
        }

        ShareService.FaqItem item = getItem(position);
        ((TextView) row.findViewById(R.id.faq_question)).setText(item.getTitle());
        row.setOnClickListener(new FAQListAdapter$1(this, item));

        return row;
    }
}
