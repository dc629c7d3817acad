/*
 * Defines the storage contract behind the CGM data: glucose readings, calibration meters, user
 * events, sensor sessions, queued commands, alert settings and alert states, transmitter and
 * Bluetooth records, followers and several kinds of log. Range reads take a start and an end
 * SystemTime, while single-record reads return the latest entry of their kind. Simple settings are
 * reached through a separate KeyValueAccessor, and teardown is declared here as on the other
 * components.
 */
package com.fendaria.cgm.dal;

import com.fendaria.cgm.model.AlertSettings;
import com.fendaria.cgm.model.AlertStateRecord;
import com.fendaria.cgm.model.BluetoothDeviceRecord;
import com.fendaria.cgm.model.BluetoothEventRecord;
import com.fendaria.cgm.model.CalBounds;
import com.fendaria.cgm.model.CgmCommand;
import com.fendaria.cgm.model.CgmData;
import com.fendaria.cgm.model.CrashLog;
import com.fendaria.cgm.model.DebugLogRecord;
import com.fendaria.cgm.model.Follower;
import com.fendaria.cgm.model.Glucose;
import com.fendaria.cgm.model.Meter;
import com.fendaria.cgm.model.SensorSession;
import com.fendaria.cgm.model.TechSupportLogRecord;
import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.model.TransmitterInfo;
import com.fendaria.cgm.model.UserEvent;
import com.fendaria.cgm.model.enums.AlertKind;
import com.fendaria.cgm.model.enums.BluetoothEventType;
import com.fendaria.cgm.time.SystemTime;

import java.util.List;

public interface CgmDataAccessLayer {

    void teardown();

    /**
     * Same parameter types as CgmProvider.getCgmDataInInterval, so a provider's interval can be
     * forwarded unchanged.
     */
    CgmData getCgmDataInInterval(SystemTime startTime, SystemTime endTime);

    List<Glucose> getGlucoseRecords(SystemTime start, SystemTime end);

    List<Meter> getCalibrationRecords(SystemTime start, SystemTime end);

    List<UserEvent> getUserEvents(SystemTime start, SystemTime end);

    Glucose getLatestGlucoseRecord();

    /**
     * Erases all records in the database except the ones in the key_value table.
     */
    void eraseAndReset();

    void eraseAndResetGlucose();

    boolean hasCompletedSensorWarmUpAtLeastOnce();

    void writeOrUpdateAlertSettingsRecord(AlertSettings alertSettings);

    void saveDebugLog(DebugLogRecord debugLogRecord);

    SensorSession getLatestSessionRecord();

    public void writeSessionRecord(SensorSession sensorSession);

    void writeCalibrationRecord(Meter calibrationRecord);

    void writeCommand(CgmCommand command);

    List<CgmCommand> getLatestCommands(int count);

    /**
     * Pending start/stop commands and pending calibration commands are read through separate
     * queries, although both are written through writeCommand as CgmCommand.
     */
    List<CgmCommand> getPendingStartStopCommands();

    List<CgmCommand> getPendingCalibrationCommands();

    void writeGlucoseRecords(List<Glucose> glucoseRecords);

    /**
     * Array form for updating several alert states in one call; updateAlertStateRecord below
     * handles a single one.
     */
    void updateAlertStateRecords(AlertStateRecord[] alertStateRecords);

    void updateAlertStateRecord(AlertStateRecord alertStateRecord);

    AlertSettings getAlertSettings();

    BluetoothDeviceRecord getLatestBluetoothDeviceRecord();

    KeyValueAccessor getKeyValues();

    public CalBounds getLatestCalBoundsRecord();

    public Iterable<AlertStateRecord> getAlertStateRecords();

    public AlertStateRecord getAlertStateRecord(AlertKind alert);

    public void writeUserEventRecord(UserEvent userEvent);

    public TransmitterInfo getTransmitterInfo();

    /**
     * Calibration bounds are written one record at a time and read back only as the latest,
     * through getLatestCalBoundsRecord.
     */
    void writeCalBoundsRecord(CalBounds record);

    public List<Follower> getFollowers();

    /**
     * Event types are varargs, so a call that names none passes an empty array rather than null.
     */
    List<BluetoothEventRecord> getBluetoothEventRecords(SystemTime begin, SystemTime end, BluetoothEventType... eventTypes);

    /**
     * Adds a transmitter id and a limit on the number of readings to a time interval, unlike
     * getGlucoseRecords.
     */
    List<Glucose> getGlucoseRecordsWithSequenceNumber(SystemTime begin, SystemTime end, TransmitterId transmitterId, int limit);

    void writeFollowers(List<Follower> followers);

    /**
     * Transmitter details and its Bluetooth device record are written together but read back
     * separately, through getTransmitterInfo and getLatestBluetoothDeviceRecord.
     */
    void writeTransmitter(TransmitterInfo transmitterInfo, BluetoothDeviceRecord bluetoothDeviceRecord);

    List<TechSupportLogRecord> getTechSupportRecords(SystemTime start, SystemTime end);
    /**
     * Saves a TechSupportLogRecord in the database.
     */
    void writeTechSupportLog(TechSupportLogRecord techSupportLogRecord);

    /**
     * Writes a crash log to the database.
     */
    void saveCrashLog(CrashLog crashLog);

    /**
     * Reads the crash logs in the given interval from the database.
     */
    List<CrashLog> readCrashLogRecords(SystemTime lastPostTimeCrash, SystemTime currentTime);

    void writeBluetoothEventRecord(BluetoothEventRecord record);

}
