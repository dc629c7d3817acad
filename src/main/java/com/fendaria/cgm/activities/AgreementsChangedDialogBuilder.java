package com.fendaria.cgm.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.fendaria.cgm.share.ShareService;

/**
 * Tells the user that the legal agreements have changed, with the server's texts: the acknowledge
 * button closes it (the trend screen accepts them implicitly on its next resume), the view button
 * also opens the agreements.
 */
class AgreementsChangedDialogBuilder
{
    private final Activity m_activity;
    private final DexDialogBuilder m_dialogBuilder;

    AgreementsChangedDialogBuilder(Activity activity)
    {
        m_activity = activity;
        m_dialogBuilder = new DexDialogBuilder(activity).setCancelable(false);
    }

    void setContent(ShareService.LegalPopupStrings strings)
    {
        m_dialogBuilder.setContentText(strings.getBodyText())
                .setLoggingText(strings.getBodyText())
                .setNegativeButton(strings.getViewButtonText(), new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        m_activity.startActivity(new Intent(m_activity, LegalAgreementsActivity.class)
                                .putExtra("force", false)
                                .putExtra("canGoBack", true));
                    }
                })
                .setPositiveButton(strings.getAcknowledgeButtonText(), null);
    }

    Dialog show()
    {
        return m_dialogBuilder.show();
    }
}
