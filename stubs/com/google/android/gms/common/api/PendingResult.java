// Stand-in for Play services' com.google.android.gms.common.api.PendingResult: the in-process data
// layer finishes each call before returning, so the result is already there.
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public class PendingResult<R>
{
    private final R m_result;

    public PendingResult(R result)
    {
        m_result = result;
    }

    public R await(long time, TimeUnit unit)
    {
        return m_result;
    }
}
