/*
 * Keeps a message ID and culture and runs the lookup through the client's API only when execute is
 * called. The same object can therefore be run again.
 */
package com.fendaria.cgm.appcompatability.webservice;

import com.fendaria.cgm.model.GetMessageResult;

import java.util.UUID;

/**
 * Reads the message a validity result refers to, in the given culture.
 */
final class MessageCall implements ServiceCall<GetMessageResult>
{
    private final AppCompatabilityWebserviceClient m_client;
    private final UUID m_messageGuid;
    private final String m_culture;

    MessageCall(AppCompatabilityWebserviceClient client, UUID messageGuid, String culture)
    {
        m_client = client;
        m_messageGuid = messageGuid;
        m_culture = culture;
    }

    @Override
    public GetMessageResult execute()
    {
        // Reads the client's API field directly, so the client must have built it before this
        // runs.
        return m_client.m_api.getMessage(m_messageGuid, m_culture);
    }
}
