/*
 * Builds a title, progress bar and web view from the fragment's arguments and loads the URL, then
 * lets the host step back through the page history with canGoBack and goBack. PageClient toggles
 * only the progress bar and adds no PDF handling.
 */
package com.fendaria.cgm.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * DexWebViewActivity's page as a fragment, for screens that show a web page among their own
 * pages. The arguments are "TITLE", "URL" and BaseFragment's "SCREEN_NAME".
 */
public class DexWebViewFragment extends BaseFragment
{
    WebView m_webView;
    View m_progressBar;

    public boolean canGoBack()
    {
        // False until onCreateView has created the web view, so a host may ask before the view
        // exists.
        return m_webView != null && m_webView.canGoBack();
    }

    public void goBack()
    {
        // Unlike canGoBack, there is no null check, so call this only after canGoBack has returned
        // true.
        m_webView.goBack();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_dex_web_view, container, false);

        ((TextView) view.findViewById(R.id.dex_web_view_title)).setText(getArguments().getString("TITLE"));
        m_progressBar = view.findViewById(R.id.dex_web_view_progress);
        m_webView = (WebView) view.findViewById(R.id.dex_web_view);
        m_webView.setWebViewClient(new PageClient());
        m_webView.loadUrl(getArguments().getString("URL"));

        return view;
    }

    /**
     * Shows the progress bar while a page loads.
     */
    class PageClient extends WebViewClient
    {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            // The web view stays visible underneath, unlike in DexWebViewActivity, which hides the
            // page until it finishes.
            m_progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            m_progressBar.setVisibility(View.GONE);
        }
    }
}
