// Stand-in for the health platform SDK's com.samsung.android.sdk.healthdata.HealthResultHolder: the
// result of a data request. The stand-in store answers before returning, so await() has it.
package com.samsung.android.sdk.healthdata;

public class HealthResultHolder<T extends HealthResultHolder.BaseResult>
{
    public static class BaseResult
    {
        public static final int STATUS_SUCCESSFUL = 1;

        private final int m_status;
        private final int m_count;

        BaseResult(int status, int count)
        {
            m_status = status;
            m_count = count;
        }

        public int getStatus()
        {
            return m_status;
        }

        public int getCount()
        {
            return m_count;
        }
    }

    private final T m_result;

    HealthResultHolder(T result)
    {
        m_result = result;
    }

    public T await()
    {
        return m_result;
    }
}
