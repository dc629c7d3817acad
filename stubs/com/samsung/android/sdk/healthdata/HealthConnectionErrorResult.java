// Stand-in for the health platform SDK's com.samsung.android.sdk.healthdata.HealthConnectionErrorResult:
// why a connection to the health data store failed. The stand-in store always connects, so none is
// ever made; the type is only named by the listener.
package com.samsung.android.sdk.healthdata;

public final class HealthConnectionErrorResult
{
    private HealthConnectionErrorResult()
    {
    }
}
