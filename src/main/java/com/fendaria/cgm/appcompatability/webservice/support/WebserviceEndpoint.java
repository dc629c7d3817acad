/*
 * Serves one URL for all requests. The full URL is the base, and its host is the name.
 */
package com.fendaria.cgm.appcompatability.webservice.support;

import java.net.URL;

import retrofit.Endpoint;

/**
 * A fixed Retrofit endpoint at the given server URL.
 */
public class WebserviceEndpoint implements Endpoint
{
    private final URL m_url;

    public WebserviceEndpoint(URL url)
    {
        m_url = url;
    }

    @Override
    public String getUrl()
    {
        return m_url.toString();
    }

    @Override
    public String getName()
    {
        // Only the host part, without scheme, port or path.
        return m_url.getHost();
    }
}
