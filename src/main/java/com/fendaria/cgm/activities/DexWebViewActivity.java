package com.fendaria.cgm.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows one web page in the app: the extras "TITLE" (the screen's title) and "URL". Links inside
 * the page stay in this web view; PdfViewerWebViewClient routes PDF links through a viewer.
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
        m_webView.setWebViewClient(new PdfViewerWebViewClient(this));
        m_webView.loadUrl(getIntent().getStringExtra("URL"));
    }

    /**
     * Routes PDF links through the online viewer and hides the viewer's overlay controls.
     */
    static class PdfViewerWebViewClient extends WebViewClient
    {
        static final String PDF_EXTENSION = ".pdf";
        static final String PDF_URL_PREFIX = "https://drive.google.com/viewerng/viewer?url=";
        static final String PDF_VIEW_TOP_CONTROL_OVERLAY_ELEMENT = "ndfHFb-c4YZDc-Wrql6b";
        static final String PDF_VIEW_ZOOM_CONTROL_OVERLAY_ELEMENT = "ndfHFb-c4YZDc-nJjxad-nK2kYb-i5oIFb";

        final DexWebViewActivity activity;

        PdfViewerWebViewClient(DexWebViewActivity activity)
        {
            this.activity = activity;
        }

        private boolean isUrlPdf(String url)
        {
            // The check is case-sensitive, so "a.PDF" or "a.pdf?x=1" is not treated as a PDF.
            return url.endsWith(PDF_EXTENSION);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            // hide the viewer's overlay controls on PDFs shown through the viewer
            if (this.isUrlPdf(url) && url.startsWith(PDF_URL_PREFIX))
            {
                // Each script hides only the first element with that class, and does nothing if none
                // exists.
                this.activity.m_webView.loadUrl("javascript:(function() {var x=document.getElementsByClassName('" + PDF_VIEW_TOP_CONTROL_OVERLAY_ELEMENT + "'); if (x.length > 0){ x[0].style.visibility='hidden'; }})()");
                this.activity.m_webView.loadUrl("javascript:(function() {var x=document.getElementsByClassName('" + PDF_VIEW_ZOOM_CONTROL_OVERLAY_ELEMENT + "'); if (x.length > 0){ x[0].style.visibility='hidden'; }})()");
            }

            this.activity.m_progressBar.setVisibility(View.GONE);
            this.activity.m_webView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            // Hidden while loading; onPageFinished shows it again.
            this.activity.m_webView.setVisibility(View.INVISIBLE);
            this.activity.m_progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            boolean handled = false;
            // The prefix check stops an already-wrapped URL from being wrapped again. Returning true
            // keeps the WebView from loading the raw URL.
            if (this.isUrlPdf(url) && !url.startsWith(PDF_URL_PREFIX))
            {
                this.activity.m_webView.loadUrl(PDF_URL_PREFIX + url);
                handled = true;
            }

            return handled;
        }
    }
}
