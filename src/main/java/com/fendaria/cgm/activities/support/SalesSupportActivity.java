/*
 * Configures the shared support screen for sales support: its layout, the sales email address, the
 * sales fax entry's view ID and the shared fax number, each read from resources.
 */
package com.fendaria.cgm.activities.support;

import android.support.annotation.Nullable;

import com.fendaria.cgm.activities.R;

public class SalesSupportActivity extends SupportBaseActivity {

    @Override
    protected int getLayoutID() {
        return R.layout.activity_sales_support;
    }

    @Nullable
    @Override
    protected String getEmailAddress() {
        return this.getString(R.string.sales_support_email_address);
    }

    @Override
    protected int getFaxNavEndID() {
        return R.id.fax_salesSupport;
    }

    @Nullable
    @Override
    protected String getFaxNumber() {
        return this.getResources().getString(R.string.fendaria_fax_number);
    }

}
