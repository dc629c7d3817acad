package com.fendaria.cgm.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

/**
 * Shows one web page in the app: the extras "TITLE" (the screen's title) and "URL". Links inside
 * the page stay in this web view; DexWebViewActivity$1 routes PDF links through a viewer.
 * It has no anonymous classes, because the name DexWebViewActivity$1 is taken.
 */
public class DexWebViewActivity extends Activity
{
    WebView m_webView;
    View m_progressBar;

    @Override
    public void onBackPressed()
    {
        // Back goes through the pages opened here before it leaves the screen.
        if (m_webView.canGoBack())
        {
            m_webView.goBack();
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dex_web_view);

        m_webView = (WebView) findViewById(R.id.dex_web_view);
        m_progressBar = findViewById(R.id.dex_web_view_progress);

        setTitle(getIntent().getStringExtra("TITLE"));
        // The PDF viewer's overlay is hidden by script, so scripts must run.
        m_webView.getSettings().setJavaScriptEnabled(true);
        m_webView.setWebViewClient(new DexWebViewActivity$1(this));
        m_webView.loadUrl(getIntent().getStringExtra("URL"));
    }
}
