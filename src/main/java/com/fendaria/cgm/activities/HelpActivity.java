/*
 * Hosts the Help menu, where one handler dispatches every nav row by view ID to the matching
 * screen. The user guide and FAQ are first gated on a connectivity check and show a red X toast
 * instead when offline. The contact row opens a support dialog and also notifies the bulk data
 * service. Web pages are shown by passing a title and URL as extras to the shared web view
 * activity.
 */
package com.fendaria.cgm.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;

import com.fendaria.cgm.activities.support.BillingActivity;
import com.fendaria.cgm.activities.support.SalesSupportActivity;
import com.fendaria.cgm.activities.support.TechnicalSupportActivity;
import com.fendaria.cgm.bulkdata.BulkDataService;
import com.fendaria.cgm.logging.AppLog;

public class HelpActivity extends Activity
{
    /** Returns true if an internet connection is available on the device */
    private boolean isNetworkAvailable()
    {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // unavailable; a network that is still connecting already counts as available.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
    
    private void launchSupportDialog()
    {
        new DexDialogBuilder(HelpActivity.this)
          .setContentLayout(R.layout.dialog_contact_fendaria)
          .setDismissButtonVisibility(true)
          .setLoggingText(getString(R.string.help_menu_text_80)).show();
    }
    
    private void loadActivity(String title, String url)
    {
        // TITLE and URL are the extra keys the web view activity is handed; the same pair is built
        // in the About and Legal screens.
        Bundle extras = new Bundle();
        extras.putString("TITLE", title);
        extras.putString("URL", url);
        Intent myIntent = new Intent(this, DexWebViewActivity.class);
        myIntent.putExtras(extras);
        startActivity(myIntent);
    }
    
    /**
     * This is the onClick event that will be triggered for all of the Help nav items    
     */
    public void onClickNavigate(View view)
    {
        int viewID = view.getId();
        // This check stands apart from the else-if chain below, so a What's New tap is also
        // compared against every later ID; since view IDs are distinct it matches none of them and
        // only one screen opens.
        if(R.id.help_whats_new == viewID)
        {
            startActivity(new Intent(HelpActivity.this, WhatsNewActivity.class));
        }
        
        if(R.id.help_setup_wizard == viewID)  
        {
            Intent setupWizard = new Intent(HelpActivity.this, NonInitialSetupWizardActivity.class);
            startActivity(setupWizard);
        }
        else if(R.id.help_safety_statements == viewID)  
        {
            Intent safetyStatements = new Intent(HelpActivity.this, HelpSafetyStatementsActivity.class);
            startActivity(safetyStatements);
        }
        else if(R.id.help_about == viewID)
        {
            Intent about = new Intent(HelpActivity.this, HelpAboutActivity.class);
            startActivity(about);
        }
        else if(R.id.help_user_guide == viewID)
        {
            if(isNetworkAvailable())
            {
                // The loaded address is the base manual URL with the suffix WebUrlBuilder returns
                // for the app context appended; only the base is logged.
                String localizedUrl = getString(R.string.url_user_manual) + WebUrlBuilder.getLocalizedUrl(getApplicationContext());
                loadActivity(getResources().getString(R.string.help_menu_text_40), localizedUrl);
                AppLog.i("Test", getString(R.string.url_user_manual));
            }
            else
            {
                // Offline, no screen opens and the user only sees the no-internet toast.
                ToastHelper toastHelper = new ToastHelper(HelpActivity.this);
                toastHelper.showRedXToast(R.string.toast_no_internet);
            }
        }
        else if(R.id.help_videos == viewID)
        {              
            Intent helpVideos = new Intent(HelpActivity.this, HelpVideosActivity.class);
            startActivity(helpVideos);
        }
        else if(R.id.help_contact_fendaria == viewID)
        {
            // The dialog is shown and the bulk data service is told of the contact request in the
            // same tap, whatever the connectivity.
            launchSupportDialog();                
            BulkDataService bulkDataService = ActivitiesConnections.instance().getBulkDataService();
            bulkDataService.onContactTechSupport();
        }
        else if(R.id.help_faq == viewID)
        {       
            // Unlike the user guide, the FAQ opens its own activity rather than the web view, but
            // shows the same offline toast.
            if(isNetworkAvailable()){
                Intent helpfaq = new Intent(HelpActivity.this, FAQActivity.class);
                startActivity(helpfaq);
            }
            else {
                ToastHelper toastHelper = new ToastHelper(HelpActivity.this);
                toastHelper.showRedXToast(R.string.toast_no_internet);
            }
        }
        // The rows of the contact dialog (dialog_contact_fendaria) open the support screens.
        else if(R.id.help_technical_support == viewID)
        {
            // These support screens open without any connectivity check.
            startActivity(new Intent(HelpActivity.this, TechnicalSupportActivity.class));
        }
        else if(R.id.help_sales_support == viewID)
        {
            startActivity(new Intent(HelpActivity.this, SalesSupportActivity.class));
        }
        else if(R.id.help_billing == viewID)
        {
            startActivity(new Intent(HelpActivity.this, BillingActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }
}
