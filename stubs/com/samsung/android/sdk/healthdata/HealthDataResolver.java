// Stand-in for the health platform SDK's com.samsung.android.sdk.healthdata.HealthDataResolver:
// writes records of a data type into the health data store.
package com.samsung.android.sdk.healthdata;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class HealthDataResolver
{
    public static class InsertRequest
    {
        private final String m_dataType;
        private final List<HealthData> m_data = new ArrayList<>();

        private InsertRequest(String dataType)
        {
            m_dataType = dataType;
        }

        public void addHealthData(HealthData data)
        {
            m_data.add(data);
        }

        public static class Builder
        {
            private String m_dataType;

            public Builder setDataType(String dataType)
            {
                m_dataType = dataType;
                return this;
            }

            public InsertRequest build()
            {
                return new InsertRequest(m_dataType);
            }
        }
    }

    public HealthDataResolver(HealthDataStore store, Handler resultHandler)
    {
    }

    /**
     * Unlike the SDK, which hands the request to the health platform, this stub stores the records
     * at once and always reports success.
     */
    public HealthResultHolder<HealthResultHolder.BaseResult> insert(InsertRequest request)
    {
        HealthDataStore.store(request.m_dataType, request.m_data);
        return new HealthResultHolder<>(new HealthResultHolder.BaseResult(
                HealthResultHolder.BaseResult.STATUS_SUCCESSFUL, request.m_data.size()));
    }
}
