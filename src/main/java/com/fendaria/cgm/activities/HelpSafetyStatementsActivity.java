package com.fendaria.cgm.activities;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.fendaria.cgm.logging.AppLog;

/**
 * Each safety statement opens only when a network is available. Otherwise a no-internet toast is
 * shown.
 */
public class HelpSafetyStatementsActivity extends FragmentActivity
{
    /** Returns true if an internet connection is available on the device */
    private boolean isNetworkAvailable()
    {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null with no default network. A connecting network counts
        // as available.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * The same helper with the same "TITLE" and "URL" keys exists in the other help screens. A key
     * change has to be made in every copy.
     */
    private void loadActivity(String title, String url)
    {
        Bundle extras = new Bundle();
        extras.putString("TITLE", title);
        extras.putString("URL", url);
        Intent myIntent = new Intent(this, DexWebViewActivity.class);
        myIntent.putExtras(extras);
        startActivity(myIntent);
    }

    /**
     * Event handler for the "CGM System" cell on the safety statements screen.
     * Opens the CGM System Safety Statement URL in the web view, or shows a
     * toast if no network is available.
     */
    public void onClickCGMSafetyStatement(View view)
    {
        if (isNetworkAvailable())
        {
            // The localized suffix is appended to the base URL. The log records the base URL
            // without it.
            String localizedUrl = getString(R.string.url_safety_statement) + WebUrlBuilder.getLocalizedUrl(getApplicationContext());
            loadActivity(getResources().getString(R.string.help_menu_text_47), localizedUrl);

            AppLog.i("Test", getString(R.string.url_safety_statement));
        }
        else
        {
            ToastHelper toastHelper = new ToastHelper(HelpSafetyStatementsActivity.this);
            toastHelper.showRedXToast(R.string.toast_no_internet);
        }
    }

    /**
     * Event handler for the "Share" cell on the safety statements screen.
     * Opens the Share Service Safety Statement URL in the web view, or shows a
     * toast if no network is available.
     */
    public void onClickShareSafetyStatement(View view)
    {
        if (isNetworkAvailable())
        {
            // Same pattern as the CGM statement, with the Share URL and title.
            String localizedUrl = getString(R.string.url_share_safety_statement) + WebUrlBuilder.getLocalizedUrl(getApplicationContext());
            loadActivity(getResources().getString(R.string.help_menu_text_46), localizedUrl);

            AppLog.i("Test", getString(R.string.url_share_safety_statement));
        }
        else
        {
            ToastHelper toastHelper = new ToastHelper(HelpSafetyStatementsActivity.this);
            toastHelper.showRedXToast(R.string.toast_no_internet);
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_safety_statements);
    }
}
