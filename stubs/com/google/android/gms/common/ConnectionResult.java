// Stand-in for Play services' com.google.android.gms.common.ConnectionResult: the in-process data
// layer always connects, so no result is ever made; the type is only named by the listeners.
package com.google.android.gms.common;

public final class ConnectionResult
{
    private ConnectionResult()
    {
    }
}
