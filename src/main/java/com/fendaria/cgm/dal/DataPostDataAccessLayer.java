package com.fendaria.cgm.dal;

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

/*This one is used to read values when posting data*/
public interface DataPostDataAccessLayer {

    /**
     * Stores a stringified model under the timestamp now. deleteDataPost takes that same timestamp
     * to remove it.
     */
    void addDataPost(long now, String stringifiedModel);

    List<String> readDataPosts();

    void deleteDataPost(long modelTimestamp);

    /**
     * Times in this interface are long values, unlike the SystemTime bounds used in
     * CgmDataAccessLayer.
     */
    List<DebugLogRecord> readDebugLogs(long start, long end);

    public void setHasUsersPasswordChanged(boolean hasUsersPasswordChanged);

    boolean hasUsersPasswordChanged();

    /**
     * Returns whether the last data post was successful.
     */
    boolean wasLastPostSuccessful();

    /**
     * The read methods below take a last post time as their lower bound and the current time as
     * their upper bound.
     */
    void setLastPostTime(long timestamp);

    long getLastPostTime();

    long getLastDeviceSettingsUploadTime();

    void setLastDeviceSettingsUploadTime(long timestamp);

    long getLastAlertSettingsUploadTime();

    void setLastAlertSettingsUploadTime(long timestamp);

    void setWasLastPostSuccessful(boolean wasLastPostSuccessful);

    List<BluetoothEventRecord> readBluetoothLogs(long lastPostTimeBLE, long timestamp);

    List<Meter> readMeters(long lastPostTimeMeter, long timestamp);

    List<CrashLog> readCrashLogs(long lastPostTimeCrash, long timestamp);

    AlertSettings readAlertSettings();

    public TransmitterId getTransmitterID();

    public UUID getInstallationID();

    public String getPassword();

    public String getUsername();

    public UUID getPatientID();

    /**
     * Reads glucose after afterTimestamp up to timestamp.
     */
    public List<Glucose> readRealEGVs(long afterTimestamp, long timestamp);

    public List<TechSupportLogRecord> readTechSupportLogs(long lastPostTime, long timestamp);

    /**
     * Deletes all TechSupportLogRecords before the timestamp from the DB.
     */
    public void deleteTechSupportLogsBeforeTime(long timestamp);

    /**
     * Deletes all CrashLogs before the timestamp from the DB.
     */
    void deleteCrashLogsBeforeTime(long timestamp);

    /**
     * Deletes all Bluetooth logs before the timestamp from the DB.
     */
    void deleteBluetoothLogsBeforeTime(long timestamp);

    /**
     * Deletes all debug logs before the timestamp from the DB.
     */
    void deleteDebugLogsBeforeTime(long timestamp);

    /**
     * Session and user event reads take the same last post time and now bounds as the log reads.
     */
    List<SensorSession> readSensorSessions(long lastPostTime, long now);

    List<UserEvent> readUserEvents(long lastPostTime, long now);

}
