/*
 * Defines the storage operations the app uses for CGM data. These cover glucose, meter
 * calibrations, sensor sessions, commands, alerts, followers, transmitter and Bluetooth details,
 * user events, and crash, debug and tech-support logs, plus a settings store and full or
 * glucose-only resets. Range reads take SystemTime bounds. CgmDatabaseRepository implements each
 * method by delegating to CgmDatabase.
 */
package com.fendaria.cgm.settings;

import com.fendaria.cgm.time.SystemTime;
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
import com.fendaria.cgm.model.UserAlertProperties;
import com.fendaria.cgm.model.UserEvent;
import com.fendaria.cgm.model.enums.AlertKind;
import com.fendaria.cgm.model.enums.BluetoothEventType;

import java.util.List;

public interface CgmRepository
{
    void eraseAndReset();

    void eraseAndResetGlucose();

    AlertSettings getAlertSettings();

    AlertStateRecord getAlertStateRecord(AlertKind alertKind);

    Iterable<AlertStateRecord> getAlertStateRecords();

    List<BluetoothEventRecord> getBluetoothEventRecords(SystemTime start, SystemTime end, BluetoothEventType... eventType);

    List<Meter> getCalibrationRecords(SystemTime fromSystemTime, SystemTime toSystemTime);

    /**
     * In CgmDatabaseRepository, this filters the readings so that a transmitter-generated reading
     * within 60 seconds of the previous one replaces it. getGlucoseRecords() returns the readings
     * unfiltered.
     */
    CgmData getCgmDataInInterval(SystemTime fromSystemTime, SystemTime toSystemTime);

    List<Follower> getFollowers();

    List<Glucose> getGlucoseRecords(SystemTime start, SystemTime end);

    List<Glucose> getGlucoseRecordsWithSequenceNumber(SystemTime startSystemTime, SystemTime endSystemTime, TransmitterId transmitterId, int seqNum);

    /**
     * In CgmDatabaseRepository, each call returns the same settings store instance.
     */
    SettingsStore getKeyValues();

    BluetoothDeviceRecord getLatestBluetoothDeviceRecord();

    CalBounds getLatestCalBoundsRecord();

    List<CgmCommand> getLatestCommands(int count);

    Glucose getLatestGlucoseRecord();

    /**
     * In CgmDatabaseRepository, this returns the last session read up to the current time, or null
     * when there is none.
     */
    SensorSession getLatestSessionRecord();

    List<CgmCommand> getPendingCalibrationCommands();

    List<CgmCommand> getPendingStartStopCommands();

    List<TechSupportLogRecord> getTechSupportRecords(SystemTime startSystemTime, SystemTime endSystemTime);

    TransmitterInfo getTransmitterInfo();

    List<UserEvent> getUserEvents(SystemTime startSystemTime, SystemTime endSystemTime);

    boolean hasCompletedSensorWarmUpAtLeastOnce();

    List<CrashLog> readCrashLogRecords(SystemTime start, SystemTime end);

    void resetAlertSettings();

    void saveCrashLog(CrashLog log);

    void saveDebugLog(DebugLogRecord record);

    void teardown();

    void updateAlertStateRecord(AlertStateRecord record);

    void updateAlertStateRecords(AlertStateRecord[] records);

    void writeBluetoothEventRecord(BluetoothEventRecord eventRecord);

    void writeCalBoundsRecord(CalBounds calBoundsRecord);

    void writeCalibrationRecord(Meter meter);

    void writeCommand(CgmCommand command);

    void writeFollowers(List<Follower> followers);

    void writeGlucoseRecords(List<Glucose> glucoseList);

    void writeOrUpdateAlertSettingsRecord(UserAlertProperties props);

    void writeSessionRecord(SensorSession session);

    void writeTechSupportLog(TechSupportLogRecord record);

    /**
     * In CgmDatabaseRepository, mismatched transmitter ids in the two arguments cause an
     * IllegalArgumentException before anything is written.
     */
    void writeTransmitter(TransmitterInfo info, BluetoothDeviceRecord deviceRecord);

    void writeUserEventRecord(UserEvent event);
}
