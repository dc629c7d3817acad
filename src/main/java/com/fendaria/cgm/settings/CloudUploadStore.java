/*
 * Declares what a cloud upload process reads and records. That covers the opt-in flag, the time of
 * the last post and whether it succeeded, upload times for alert and device settings, and account
 * and installation identifiers. It also covers queued data posts and time-ranged reads of logs and
 * records. For four log kinds, deletion of everything before a given time is paired with the read.
 */
package com.fendaria.cgm.settings;

import com.fendaria.cgm.model.AlertSettings;
import com.fendaria.cgm.model.BluetoothEventRecord;
import com.fendaria.cgm.model.CrashLog;
import com.fendaria.cgm.model.DebugLogRecord;
import com.fendaria.cgm.model.Glucose;
import com.fendaria.cgm.model.Meter;
import com.fendaria.cgm.model.SensorSession;
import com.fendaria.cgm.model.TechSupportLogRecord;
import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.model.UserEvent;

import java.util.List;
import java.util.UUID;

public interface CloudUploadStore
{
	boolean hasUserOptedIn();
	
	/**
	 * The getter and setter pairs hold state between upload runs: times as longs and outcomes as
	 * booleans.
	 */
	long getLastPostTime();
	void setLastPostTime(long time);
	
	long getLastAlertSettingsUploadTime();
	void setLastAlertSettingsUploadTime(long uploadTime);

	long getLastDeviceSettingsUploadTime();
	void setLastDeviceSettingsUploadTime(long uploadTime);
	
	boolean wasLastPostSuccessful();
	void setWasLastPostSuccessful(boolean wasSuccessful);

	boolean hasUsersPasswordChanged();
	void setHasUsersPasswordChanged(boolean changed);
	
	UUID getPatientID();
	String getPassword();
	String getUsername();
	UUID getInstallationID();

	TransmitterId getTransmitterID();

	/**
	 * Queued posts are added and deleted by their timestamp, and readDataPosts() returns only
	 * their payload strings.
	 */
	void addDataPost(long timestamp, String data);
	void deleteDataPost(long timestamp);
	List<String> readDataPosts();
	
	AlertSettings readAlertSettings();
	
	List<BluetoothEventRecord> readBluetoothLogs(long startTime, long endTime);
	/**
	 * The log kinds that have a delete method can be pruned by time; meters, sessions and user
	 * events only have reads.
	 */
	void deleteBluetoothLogsBeforeTime(long deleteBeforeTime);
	
	List<CrashLog> readCrashLogs(long startTime, long endTime);
	void deleteCrashLogsBeforeTime(long deleteBeforeTime);
	
	List<DebugLogRecord> readDebugLogs(long startTime, long endTime);
	void deleteDebugLogsBeforeTime(long deleteBeforeTime);
	
	List<Meter> readMeters(long startTime, long endTime);
	
	List<Glucose> readRealEGVs(long startTime, long endTime);
	
	List<SensorSession> readSensorSessions(long startTime, long endTime);

	List<TechSupportLogRecord> readTechSupportLogs(long startTime, long endTime);
	void deleteTechSupportLogsBeforeTime(long deleteBeforeTime);
	
	List<UserEvent> readUserEvents(long startTime, long endTime);	
}
