package com.fendaria.cgm.activities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;

/**
 * Loads the legal agreements page for the current culture into a WebView. force (the agreements
 * must be accepted) and canGoBack (the user may leave without) go to the page as query
 * parameters. Offline, the page's place shows the no-internet text (legal_offline_text in root).
 */
class LoadWebPage extends AsyncTask<String, Void, Boolean>
{
    private final Context m_context;
    private final WebView m_webView;
    private final boolean m_force;
    private final boolean m_canGoBack;
    private final View m_root;

    LoadWebPage(Context context, WebView webView, boolean force, boolean canGoBack, View root)
    {
        m_context = context;
        m_webView = webView;
        m_force = force;
        m_canGoBack = canGoBack;
        m_root = root;
    }

    @Override
    protected Boolean doInBackground(String... params)
    {
        NetworkInfo networkInfo = ((ConnectivityManager) m_context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    @Override
    protected void onPostExecute(Boolean online)
    {
        View offlineText = m_root.findViewById(R.id.legal_offline_text);
        offlineText.setVisibility(online ? View.GONE : View.VISIBLE);
        m_webView.setVisibility(online ? View.VISIBLE : View.GONE);
        if (online)
        {
            String legalUrl = ActivitiesConnections.instance().getCgmPresentationExtension().getKeyValues().getLegalUrl();
            m_webView.loadUrl(legalUrl + "legal/" + WebUrlBuilder.getLocalizedUrl(m_context) + "?force=" + m_force + "&canGoBack=" + m_canGoBack);
        }
    }
}
