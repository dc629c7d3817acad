package com.fendaria.cgm.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fendaria.cgm.settings.SettingsStore;

/**
 * The launcher. It opens the first screen the stored state calls for: the opt-in until the user
 * opted in, then the intro until the user logs in, then the initial setup wizard until it is
 * done, and the trend screen after that.
 */
public class SplashActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        SettingsStore settingsStore = ActivitiesConnections.instance().getCgmPresentationExtension().getKeyValues();
        Class<? extends Activity> next;
        if (!settingsStore.hasUserOptedIn())
        {
            next = OptInActivity.class;
        }
        else if (!ActivitiesConnections.instance().getShareComponent().isUserLoggedIn())
        {
            next = IntroActivity.class;
        }
        else if (!settingsStore.hasCompletedInitialSetupWizard())
        {
            next = InitialSetupWizardActivity.class;
        }
        else
        {
            next = TrendActivity.class;
        }
        startActivity(new Intent(this, next));
        finish();
    }
}
