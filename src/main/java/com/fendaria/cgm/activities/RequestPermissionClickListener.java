/*
 * Click action for the location rationale snackbar's OK button. It asks Android for the stored
 * permissions using the REQUEST_LOCATION code, so the answer can be matched by that code.
 */
package com.fendaria.cgm.activities;

import android.support.v4.app.ActivityCompat;
import android.view.View;

class RequestPermissionClickListener implements View.OnClickListener{

    final SetupWizardFragment fragment;
    /**
     * The permissions still missing when the rationale was shown. Each tap passes them on
     * unchanged.
     */
    final private String[] missingPermissions;

    RequestPermissionClickListener(SetupWizardFragment fragment, String[] permissions){
        this.fragment = fragment;
        this.missingPermissions = permissions;
    }

    @Override
    public void onClick(View view) {
        ActivityCompat.requestPermissions(fragment.getActivity(), missingPermissions, SetupWizardFragment.REQUEST_LOCATION);
    }
}
