package com.fendaria.cgm.activities;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.fendaria.cgm.activities";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "ous";
    public static final int VERSION_CODE = 1071000;
    public static final String VERSION_NAME = "1.7.10.0";
    public static final String build_number_full = "cbcd7141f.1";
    public static final String version_full = "1.7.10.0";
    public static final String version_short = "1.7.10.0";
}
