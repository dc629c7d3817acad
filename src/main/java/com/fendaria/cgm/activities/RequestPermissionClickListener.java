package com.fendaria.cgm.activities;

import android.support.v4.app.ActivityCompat;
import android.view.View;

class RequestPermissionClickListener implements View.OnClickListener{

    final SetupWizardFragment fragment;
    final private String[] missingPermissions;

    RequestPermissionClickListener(SetupWizardFragment fragment, String[] permissions){
        this.fragment = fragment;
        this.missingPermissions = permissions;
    }

    @Override
    public void onClick(View view) {
        // 99 must match REQUEST_LOCATION in SetupWizardFragment.
        ActivityCompat.requestPermissions(fragment.getActivity(), missingPermissions, 99);
    }
}
