/*
 * Handles the agree button on the opt-in screen: once the agree box is checked, it records the
 * opt-in and routes to the trend screen, the setup wizard or the intro screen, depending on login
 * state and whether the wizard was completed.
 */
package com.fendaria.cgm.activities;

import android.view.View;

import com.fendaria.cgm.settings.SettingsStore;

class AgreeClickListener implements View.OnClickListener
{
    final OptInActivity activity;

    AgreeClickListener(OptInActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        // if the user doesn't check the "I Agree" box, don't allow them to proceed
        if (!activity.checkBoxAgree.isChecked())
        {
            return;
        }

        SettingsStore settingsStore = ActivitiesConnections.instance().getCgmPresentationExtension().getKeyValues();
        // Saved before any navigation, so every route taken leaves the opt-in recorded.
        settingsStore.setUserOptedIn(true);

        if (ActivitiesConnections.instance().getShareComponent().isUserLoggedIn())
        {
            if (settingsStore.hasCompletedInitialSetupWizard())
            {
                activity.showIntent(TrendActivity.class, null);
            }
            else
            {
                activity.showIntent(InitialSetupWizardActivity.class, null);
            }
        }
        else
        {
            activity.showIntent(IntroActivity.class, null);
        }
    }
}
