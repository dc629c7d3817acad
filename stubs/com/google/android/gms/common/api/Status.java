// Stand-in for Play services' com.google.android.gms.common.api.Status: the outcome of a data
// layer call.
package com.google.android.gms.common.api;

public final class Status
{
    public static final Status RESULT_SUCCESS = new Status(0);

    private final int m_statusCode;

    public Status(int statusCode)
    {
        m_statusCode = statusCode;
    }

    public boolean isSuccess()
    {
        return m_statusCode <= 0;
    }

    @Override
    public String toString()
    {
        return "Status{statusCode=" + m_statusCode + "}";
    }
}
