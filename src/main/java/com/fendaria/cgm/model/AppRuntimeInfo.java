/*
 * Describes the app and the device it runs on as seven strings, each mapped to a database column,
 * with the app name marked as primary key. A Builder creates the empty instance, the public
 * setters fill it, and compareValue joins all fields into one string for comparison.
 */
package com.fendaria.cgm.model;

public class AppRuntimeInfo
{
    @DatabaseColumn("app_name") @DatabasePrimaryKey private String AppName;
    @DatabaseColumn("app_number") private String AppNumber;
    @DatabaseColumn("app_version") private String AppVersion;
    @DatabaseColumn("device_manufacturer") private String DeviceManufacturer;
    @DatabaseColumn("device_model") private String DeviceModel;
    @DatabaseColumn("device_os_name") private String DeviceOsName;
    @DatabaseColumn("device_os_version") private String DeviceOsVersion;

    public static class Builder
    {
        /**
         * Package-visible and created eagerly, so callers in this package can reach the instance
         * and fill it through the setters before build hands it over.
         */
        AppRuntimeInfo appRuntimeInfo = new AppRuntimeInfo();

        // Hands out the built instance once; the builder holds no instance afterwards
        public AppRuntimeInfo build()
        {
            AppRuntimeInfo retVal = appRuntimeInfo;
            appRuntimeInfo = null;
            return retVal;
        }
    }

    private AppRuntimeInfo()
    {}

    /**
     * Concatenates the seven fields in declaration order with no separator; a null field appears
     * as the text null.
     */
    public String compareValue()
    {
        return AppName + AppNumber + AppVersion + DeviceManufacturer + DeviceModel + DeviceOsName + DeviceOsVersion;
    }

    public String getDeviceModel()
    {
        return DeviceModel;
    }

    public String getDeviceOsVersion()
    {
        return DeviceOsVersion;
    }

    public void setAppName(String name)
    {
        AppName = name;
    }

    public void setAppNumber(String number)
    {
        AppNumber = number;
    }

    public void setAppVersion(String version)
    {
        AppVersion = version;
    }

    public void setDeviceManufacturer(String manufacturer)
    {
        DeviceManufacturer = manufacturer;
    }

    public void setDeviceModel(String model)
    {
        DeviceModel = model;
    }

    public void setDeviceOsName(String name)
    {
        DeviceOsName = name;
    }

    public void setDeviceOsVersion(String version)
    {
        DeviceOsVersion = version;
    }
}
