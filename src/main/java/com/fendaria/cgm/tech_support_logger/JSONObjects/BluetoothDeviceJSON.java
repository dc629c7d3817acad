package com.fendaria.cgm.tech_support_logger.JSONObjects;

import com.fendaria.cgm.model.BluetoothDeviceRecord;

/**************************************************************************************************
 * A model class for representing the transmitter's runtime Bluetooth details:
 * {
 *     "DeviceAddress":"00:11:22:33:44:55",
 *     "OperatingIntervalMs":300000,
 *     "AuthenticationTimestamp":1484116416,
 *     "TransmitterVersion":"1.0.0",
 *     "Version":"1.0"
 * }
 * The authentication keys are not recorded.
 **************************************************************************************************/
@SuppressWarnings("FieldCanBeLocal") // fields are serialized by Gson
public class BluetoothDeviceJSON extends JSONHelperBase{
    private String DeviceAddress;
    private long OperatingIntervalMs;
    private long AuthenticationTimestamp;
    private String TransmitterVersion;
    private String Version = "1.0";

    @SuppressWarnings("unused") // Used by gson
    private BluetoothDeviceJSON(){

    }

    public BluetoothDeviceJSON(BluetoothDeviceRecord device, String transmitterVersion){
        DeviceAddress = device.getDeviceAddress();
        OperatingIntervalMs = device.getOperatingIntervalMs();
        AuthenticationTimestamp = device.getAppAuthenticationTimestamp().getTimeInSeconds();
        TransmitterVersion = transmitterVersion;
    }
}
