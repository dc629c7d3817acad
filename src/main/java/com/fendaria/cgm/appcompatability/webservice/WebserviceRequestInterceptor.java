package com.fendaria.cgm.appcompatability.webservice;

import retrofit.RequestInterceptor;

/**
 * Adds the JSON Accept header and the client's current application ID to every request.
 */
final class WebserviceRequestInterceptor implements RequestInterceptor
{
    private final AppCompatabilityWebserviceClient m_client;

    WebserviceRequestInterceptor(AppCompatabilityWebserviceClient client)
    {
        m_client = client;
    }

    @Override
    public void intercept(RequestFacade request)
    {
        request.addHeader("Accept", "application/json");
        request.addHeader("ApplicationId", m_client.m_applicationID.toString());
    }
}
