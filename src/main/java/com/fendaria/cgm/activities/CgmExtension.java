package com.fendaria.cgm.activities;

import android.app.Activity;
import android.content.Intent;

/**
 * Navigation shared by screens outside the trend screen.
 */
class CgmExtension
{
    /**
     * Goes to the trend screen, or to the initial setup wizard until it has been completed, as
     * the only screen of the task, and finishes the caller.
     */
    static void returnToMainActivity(Activity activity)
    {
        boolean wizardDone = ActivitiesConnections.instance().getCgmPresentationExtension().getKeyValues().hasCompletedInitialSetupWizard();
        Intent intent = new Intent(activity, wizardDone ? TrendActivity.class : InitialSetupWizardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
