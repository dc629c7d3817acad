package com.fendaria.cgm.activities.support;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.fendaria.cgm.activities.DexListNavView;

/**
 * A support contact screen: the subclass names its layout, e-mail address and fax row. The
 * layout's phone and e-mail rows call onClickCall and onClickEmail.
 */
public abstract class SupportBaseActivity extends Activity
{
    protected abstract int getLayoutID();

    protected abstract String getEmailAddress();

    /**
     * The DexListNavView that shows the fax number, or 0 when the screen has no fax row.
     */
    protected abstract int getFaxNavEndID();

    protected abstract String getFaxNumber();

    public void onClickCall(View view)
    {
        TechSupportHelper.callTechSupport(this);
    }

    public void onClickEmail(View view)
    {
        TechSupportHelper.emailSupport(this, getEmailAddress());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutID());

        if (getFaxNavEndID() != 0)
        {
            ((DexListNavView) findViewById(getFaxNavEndID())).setEndText(getFaxNumber());
        }
    }
}
