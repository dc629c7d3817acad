/*
 * Configures the shared support screen for billing reimbursement: its layout, the billing email
 * address, the fax entry's view ID and the shared fax number, each read from resources.
 */
package com.fendaria.cgm.activities.support;

import android.support.annotation.Nullable;

import com.fendaria.cgm.activities.R;

public class BillingActivity extends SupportBaseActivity {

    @Override
    protected int getLayoutID() {
        return R.layout.activity_billing_reimbursement;
    }

    @Nullable
    @Override
    protected String getEmailAddress() {
        return this.getString(R.string.billing_reimbursement_email_address);
    }

    @Override
    protected int getFaxNavEndID() {
        return R.id.fax_billing;
    }

    @Nullable
    @Override
    protected String getFaxNumber() {
        return this.getString(R.string.fendaria_fax_number);
    }

}
