/*
 * Holds seven strings describing the app and the device, set once by the constructor in parameter
 * order. No getters or setters exist, so no value can change after construction.
 */
package com.fendaria.cgm.share.webservice.jsonobjects;

/**
 * The app and device description that the share server records.
 */
public class RuntimeInfo {
    private String AppName;
    private String AppNumber;
    private String AppVersion;
    private String DeviceManufacturer;
    private String DeviceModel;
    private String DeviceOsName;
    private String DeviceOsVersion;

    /**
     * Arguments are stored without any check, so a null passes through as it is.
     */
    public RuntimeInfo(String appName, String appNumber, String appVersion, String deviceManufacturer,
                       String deviceModel, String deviceOsName, String deviceOsVersion) {
        AppName = appName;
        AppNumber = appNumber;
        AppVersion = appVersion;
        DeviceManufacturer = deviceManufacturer;
        DeviceModel = deviceModel;
        DeviceOsName = deviceOsName;
        DeviceOsVersion = deviceOsVersion;
    }
}
