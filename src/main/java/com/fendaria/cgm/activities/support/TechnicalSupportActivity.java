/*
 * Configures the shared support screen for technical support: its layout, the tech support email
 * address and the shared fax number from resources, with 0 given in place of a fax entry view ID.
 */
package com.fendaria.cgm.activities.support;

import android.support.annotation.Nullable;

import com.fendaria.cgm.activities.R;

public class TechnicalSupportActivity extends SupportBaseActivity {

    @Override
    protected int getLayoutID(){
        return R.layout.activity_technical_support;
    }

    @Nullable
    @Override
    protected String getEmailAddress() {
        return this.getResources().getString(R.string.tech_support_email_address);
    }

    @Nullable
    @Override
    protected int getFaxNavEndID() {
        return 0;
    }

    @Nullable
    @Override
    protected String getFaxNumber() {
        return this.getResources().getString(R.string.fendaria_fax_number);
    }

}
