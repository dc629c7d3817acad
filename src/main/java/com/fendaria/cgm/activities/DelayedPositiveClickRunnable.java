/*
 * Deferred task that, when run, calls the host wizard's positive-button handler with a null view,
 * as if the user had tapped it.
 */
package com.fendaria.cgm.activities;

class DelayedPositiveClickRunnable implements Runnable{
    final SetupWizardFragment fragment;

    DelayedPositiveClickRunnable(SetupWizardFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.setupWizardActivity.onClickPositive(null);
    }
}
