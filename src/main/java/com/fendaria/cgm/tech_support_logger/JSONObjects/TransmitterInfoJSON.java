/*
 * Copies a TransmitterInfo into a flat log entry, reading every value once in the constructor. The
 * activation time is the only value converted, through getTimeInSeconds. The Gson-only private
 * constructor leaves all copied fields at their defaults.
 */
package com.fendaria.cgm.tech_support_logger.JSONObjects;

import com.fendaria.cgm.model.TransmitterInfo;

/**************************************************************************************************
 * A model class for representing the transmitter's static details. ActivatedOn is in seconds:
 * {
 *     "TransmitterVersion":"1.0.0",
 *     "SoftwareNumber":"SW0001",
 *     "ApiVersion":1,
 *     "ActivatedOn":1484116416,
 *     "StorageTimeDays":30,
 *     "MaxRuntimeDays":112,
 *     "MaxStorageTimeDays":120,
 *     "SessionTimeDays":10,
 *     "CgmProcessorFirmwareVersion":"1.0",
 *     "BleRadioFirmwareVersion":"1.0",
 *     "BleSoftDeviceVersion":"1.0",
 *     "HardwareVersion":1,
 *     "NordicAsicHwId":1,
 *     "FeatureFlags":0,
 *     "Version":"1.0"
 * }
 **************************************************************************************************/
@SuppressWarnings("FieldCanBeLocal") // fields are serialized by Gson
public class TransmitterInfoJSON extends JSONHelperBase{
    private String TransmitterVersion;
    private String SoftwareNumber;
    private int ApiVersion;
    private long ActivatedOn;
    private int StorageTimeDays;
    private int MaxRuntimeDays;
    private int MaxStorageTimeDays;
    private int SessionTimeDays;
    private String CgmProcessorFirmwareVersion;
    private String BleRadioFirmwareVersion;
    private String BleSoftDeviceVersion;
    private int HardwareVersion;
    private int NordicAsicHwId;
    private int FeatureFlags;
    /**
     * This is a field initializer, so Version is "1.0" after either constructor, including the one
     * Gson uses.
     */
    private String Version = "1.0";

    /**
     * Fields stay null or zero here until Gson fills them.
     */
    @SuppressWarnings("unused") // Used by gson
    private TransmitterInfoJSON(){

    }

    /**
     * info must be non-null, and so must its getActivatedOn result. Each getter is called once, in
     * field order. Later changes to info do not reach this entry, because the values are stored,
     * not the info object.
     */
    public TransmitterInfoJSON(TransmitterInfo info){
        TransmitterVersion = info.getTransmitterVersion();
        SoftwareNumber = info.getSoftwareNumber();
        ApiVersion = info.getApiVersion();
        ActivatedOn = info.getActivatedOn().getTimeInSeconds();
        StorageTimeDays = info.getStorageTimeDays();
        MaxRuntimeDays = info.getMaxRuntimeDays();
        MaxStorageTimeDays = info.getMaxStorageTimeDays();
        SessionTimeDays = info.getSessionTimeDays();
        CgmProcessorFirmwareVersion = info.getCgmProcessorFirmwareVersion();
        BleRadioFirmwareVersion = info.getBleRadioFirmwareVersion();
        BleSoftDeviceVersion = info.getBleSoftDeviceVersion();
        HardwareVersion = info.getHardwareVersion();
        NordicAsicHwId = info.getNordicAsicHwId();
        FeatureFlags = info.getFeatureFlags();
    }
}
