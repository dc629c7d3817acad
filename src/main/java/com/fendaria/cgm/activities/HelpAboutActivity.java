/*
 * Shows the About screen: on creation it reads the installed app's version name from the package
 * manager into the version row, and its click handlers open either the legal agreements screen or
 * a titled web page in the shared web view activity.
 */
package com.fendaria.cgm.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.fendaria.cgm.logging.AppLog;

public class HelpAboutActivity extends Activity
{
    private String getAppVersion()
    {
        // Stays "UNKNOWN" if the package manager cannot find this app's own package; the exception
        // is swallowed so the screen still opens.
        String appVersionRetrieved = "UNKNOWN";
        try
        {
            PackageInfo packageInfo = HelpAboutActivity.this.getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersionRetrieved = packageInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e){}
        
        return appVersionRetrieved;
    }
    
    private void loadActivity(String title, String url)
    {
        Bundle extras = new Bundle();
        extras.putString("TITLE", title);
        extras.putString("URL", url);
        Intent myIntent = new Intent(this, DexWebViewActivity.class);
        myIntent.putExtras(extras);
        startActivity(myIntent);
    }

    public void onClickLegal(View view){
        
        Intent legalIntent = new Intent(HelpAboutActivity.this, LegalAgreementsActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing legal agreements instance in the task,
        // finishing anything above it, instead of stacking a new copy; the two extras are passed
        // as given.
        legalIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                   .putExtra("force", false)
                   .putExtra("canGoBack", true);
        
        startActivity(legalIntent);
    }

    public void onClickSystemCompatibility(View view)
    {
        loadActivity(getResources().getString(R.string.help_menu_text_70), getString(R.string.url_android_compatibility));
        AppLog.i("Test", getString(R.string.url_android_compatibility));
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_about);
        
        DexListNavView appVersionLabel = (DexListNavView) findViewById(R.id.help_about_version);
        appVersionLabel.setEndText(getAppVersion());
    }
}
