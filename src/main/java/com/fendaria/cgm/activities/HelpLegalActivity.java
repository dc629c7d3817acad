/*
 * Shows the legal menu, opening the privacy policy or terms of use in the shared web view activity
 * with a localized title.
 */
package com.fendaria.cgm.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fendaria.cgm.logging.AppLog;

public class HelpLegalActivity extends Activity
{
    private void loadActivity(String title, String url)
    {
        Bundle extras = new Bundle();
        extras.putString("TITLE", title);
        extras.putString("URL", url);
        Intent myIntent = new Intent(this, DexWebViewActivity.class);
        myIntent.putExtras(extras);
        startActivity(myIntent);
    }
    
    public void onClickPP(View view)
    {
        // The base URL plus WebUrlBuilder's suffix for the app context forms the loaded address;
        // no connectivity check is made before opening it.
        String localizedUrl = getString(R.string.url_privacy_policy) + WebUrlBuilder.getLocalizedUrl(getApplicationContext());
        loadActivity(getResources().getString(R.string.setup_wizard_privacy_policy), localizedUrl);
        AppLog.i("Test", getString(R.string.url_privacy_policy));
    }
    
    public void onClickTOU(View view)
    {
        // Built the same way as the privacy policy, with the terms-of-use base URL and title.
        String localizedUrl = getString(R.string.url_terms_of_use) + WebUrlBuilder.getLocalizedUrl(getApplicationContext());
        loadActivity(getResources().getString(R.string.setup_wizard_terms_of_use), localizedUrl);

        // Only the base URL is logged, not the suffixed one that is loaded.
        AppLog.i("Test", getString(R.string.url_terms_of_use));
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_legal);
    }
}
