/*
 * Keeps the runtime info and posts it to the validity endpoint through the client's API when
 * execute is called, returning the parsed result.
 */
package com.fendaria.cgm.appcompatability.webservice;

import com.fendaria.cgm.model.AppRuntimeInfo;
import com.fendaria.cgm.model.ValidityResult;

/**
 * Asks the server whether this app runs in a supported environment.
 */
final class ValidityCall implements ServiceCall<ValidityResult>
{
    private final AppCompatabilityWebserviceClient m_client;
    private final AppRuntimeInfo m_appRuntimeInfo;

    ValidityCall(AppCompatabilityWebserviceClient client, AppRuntimeInfo appRuntimeInfo)
    {
        m_client = client;
        m_appRuntimeInfo = appRuntimeInfo;
    }

    @Override
    public ValidityResult execute()
    {
        // Nothing is sent until execute runs; the client's API must already exist.
        return m_client.m_api.checkValidity(m_appRuntimeInfo);
    }
}
