package com.fendaria.cgm.test.api;

/**
 * Features a test setup can switch off at startup.
 */
public enum StartupOption
{
    DataPublishDisabled,
    AppCompatibilityDisabled
}
