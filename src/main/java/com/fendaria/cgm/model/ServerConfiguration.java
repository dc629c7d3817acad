package com.fendaria.cgm.model;

import java.net.URL;
import java.util.UUID;

/**
 * Configuration data required to connect to the servers.
 */
public final class ServerConfiguration
{
    private final UUID m_applicationId;
    private final URL m_url;

    /**
     * Constructor only accepts valid data
     *
     * @param url server url
     * @param applicationId application id
     */
    public ServerConfiguration(URL url, UUID applicationId)
    {
        // Both arguments are checked before either field is set, so an instance never holds a null
        // URL or a null application ID.
        if (url == null)
        {
            throw new IllegalArgumentException("Empty URL");
        }

        if (applicationId == null)
        {
            throw new IllegalArgumentException("Empty Application ID");
        }

        m_url = url;
        m_applicationId = applicationId;
    }

    public UUID getApplicationId()
    {
        return m_applicationId;
    }

    public URL getUrl()
    {
        return m_url;
    }
}
