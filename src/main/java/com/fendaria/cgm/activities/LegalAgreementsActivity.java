/*
 * Shows the legal page in a WebView and hands the network check and the URL building to
 * LoadWebPage. The canGoBack extra governs both the toolbar's close arrow and the back key, so
 * when it is false neither of them leaves this screen.
 */
package com.fendaria.cgm.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toolbar;

/**
 * The legal agreements page on its own screen (Help, About). Extras: force (the agreements must
 * be accepted) and canGoBack (the toolbar's back arrow closes the screen).
 */
public class LegalAgreementsActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legal_agreements);

        boolean force = getIntent().getBooleanExtra("force", false);
        // canGoBack defaults to true, so a caller that sets no extras gets a closable screen;
        // force defaults to false.
        boolean canGoBack = getIntent().getBooleanExtra("canGoBack", true);

        Toolbar toolbar = (Toolbar) findViewById(R.id.legal_toolbar);
        if (canGoBack)
        {
            toolbar.setNavigationIcon(R.drawable.ic_close);
            toolbar.setNavigationOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    finish();
                }
            });
        }

        WebView webView = (WebView) findViewById(R.id.legal_webview);
        webView.setWebViewClient(new WebViewClient());
        // The content root is passed so the task can switch legal_offline_text and the WebView
        // against each other; the empty string argument is not read by doInBackground.
        new LoadWebPage(this, webView, force, canGoBack, findViewById(android.R.id.content)).execute("");
    }

    @Override
    public void onBackPressed()
    {
        // Same default as in onCreate: without the extra, back works normally, while canGoBack
        // false makes the press do nothing.
        if (getIntent().getBooleanExtra("canGoBack", true))
        {
            super.onBackPressed();
        }
    }
}
