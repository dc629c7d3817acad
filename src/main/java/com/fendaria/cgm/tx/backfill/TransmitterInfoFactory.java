/*
 * Merges the three parsed version responses and the connection's time pair into one
 * TransmitterInfo through its builder, and marks its details as available.
 */
package com.fendaria.cgm.tx.backfill;

import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.model.TransmitterInfo;
import com.fendaria.cgm.time.TransmitterSyncTime;
import com.fendaria.cgm.time.TransmitterTime;

public class TransmitterInfoFactory {
	// Don't allow access to default constructor
	private TransmitterInfoFactory() {}

	/**
	 * Details are available. The transmitter was activated at its time zero, resolved against
	 * currentTime.
	 */
	public static TransmitterInfo create(TransmitterId txId, TransmitterSyncTime currentTime,
			TransmitterVersionResponse version, TransmitterVersionExtendedResponse extendedVersion,
			FirmwareVersionResponse firmwareVersion) {
		// Every argument is dereferenced without a check, so a null one throws
		// NullPointerException. The record's system time comes from currentTime. The activation
		// time is transmitter time zero converted through the same currentTime, so both rest on
		// one sync point. Each remaining setter copies one getter of the matching response
		// unchanged.
		return new TransmitterInfo.Builder()
				.setSystemTime(currentTime.getSystemTime())
				.setTransmitterId(txId)
				.setDetailsAvailable(true)
				.setActivatedOn(TransmitterSyncTime.convertSystemTime(currentTime, TransmitterTime.Zero))
				.setTransmitterVersion(version.getTransmitterVersion())
				.setSoftwareNumber(version.getSoftwareNumber())
				.setApiVersion(version.getApiVersion())
				.setStorageTimeDays(version.getStorageTimeDays())
				.setMaxRuntimeDays(version.getMaxRuntimeDays())
				.setMaxStorageTimeDays(version.getMaxStorageTimeDays())
				.setSessionTimeDays(extendedVersion.getSessionTimeDays())
				.setFeatureFlags(extendedVersion.getFeatureFlags())
				.setCgmProcessorFirmwareVersion(firmwareVersion.getCgmProcessorFirmwareVersion())
				.setBleRadioFirmwareVersion(firmwareVersion.getBleRadioFirmwareVersion())
				.setHardwareVersion(firmwareVersion.getHardwareVersion())
				.setBleSoftDeviceVersion(firmwareVersion.getBleSoftDeviceVersion())
				.setNordicAsicHwId(firmwareVersion.getNordicAsicHwId())
				.build();
	}
}
