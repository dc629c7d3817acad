// Stand-in for Play services' com.google.android.gms.common.api.Api: the token of an API that a
// GoogleApiClient is built with (only Wearable.API here).
package com.google.android.gms.common.api;

public final class Api
{
    private final String m_name;

    public Api(String name)
    {
        m_name = name;
    }

    @Override
    public String toString()
    {
        return m_name;
    }
}
