// Stand-in for the health platform SDK's com.samsung.android.sdk.healthdata.HealthConstants: the
// names of the blood glucose data type and of the properties the app writes.
package com.samsung.android.sdk.healthdata;

public final class HealthConstants
{
    private HealthConstants()
    {
    }

    public static final class BloodGlucose
    {
        public static final String HEALTH_DATA_TYPE = "com.samsung.health.blood_glucose";
        /** Measurement time, milliseconds since the epoch (long). */
        public static final String START_TIME = "start_time";
        /** Offset of the local time zone from UTC at START_TIME, milliseconds (long). */
        public static final String TIME_OFFSET = "time_offset";
        /** Glucose in mmol/L (float). */
        public static final String GLUCOSE = "glucose";

        private BloodGlucose()
        {
        }
    }
}
