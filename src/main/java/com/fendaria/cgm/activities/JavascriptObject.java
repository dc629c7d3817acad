package com.fendaria.cgm.activities;

import android.webkit.JavascriptInterface;

/**
 * What the legal agreements page's script may call (as fendariaAndroid): accept the agreements,
 * or open the terms of use or the privacy policy. Script calls arrive on a WebView thread and are
 * passed to the UI thread.
 */
class JavascriptObject
{
    private final SetupWizardFragment m_fragment;

    JavascriptObject(SetupWizardFragment fragment)
    {
        m_fragment = fragment;
    }

    @JavascriptInterface
    public void agree()
    {
        ActivitiesConnections.instance().getCgmPresentationExtension().getKeyValues().setAcceptedLegalAgreements(true);
        m_fragment.getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                m_fragment.setupWizardActivity.onClickPositive(null);
            }
        });
    }

    @JavascriptInterface
    public void showTermsOfUse()
    {
        m_fragment.getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                m_fragment.setupWizardActivity.onClickTermsOfService(null);
            }
        });
    }

    @JavascriptInterface
    public void showPrivacyPolicy()
    {
        m_fragment.getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                m_fragment.setupWizardActivity.onClickPrivacyPolicy(null);
            }
        });
    }
}
