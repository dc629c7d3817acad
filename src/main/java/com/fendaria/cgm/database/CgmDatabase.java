/*
 * Combines every per-table operations interface into one database contract. It adds whole-database
 * actions: erasing and resetting state, glucose or alert settings, reading records by numeric ID
 * range for any table class, teardown, and handling corruption.
 */
package com.fendaria.cgm.database;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fendaria.cgm.model.BluetoothDeviceRecord;
import com.fendaria.cgm.model.TransmitterInfo;

import java.util.List;

/**
 * Interface describing operations needed for a CGM database
 */
public interface CgmDatabase
        extends EGVDatabaseOperations,
                MeterDatabaseOperations,
                SensorSessionDatabaseOperations,
                UserAlertDatabaseOperations,
                AlertStateDatabaseOperations,
                UserEventDatabaseOperations,
                CommandQueueDatabaseOperations,
                KeyValueDatabaseOperations,
                FollowerDatabaseOperations,
                TechSupportLogDatabaseOperations,
                DebugLogDatabaseOperations,
                TransmitterInfoDatabaseOperations,
                BluetoothEventDatabaseOperations,
                BluetoothDeviceDatabaseOperations,
                DataPostDatabaseOperations,
                CrashLogTableDatabaseOperations,
                CalBoundsDatabaseOperations{
    void eraseAndResetState();
    /**
     * Transmitter info is required, but the Bluetooth record may be null.
     */
    void createOrUpdateTransmitterDetails( @NonNull TransmitterInfo transmitterInfo,
                                           @Nullable BluetoothDeviceRecord bluetoothRecord);
    void eraseAndResetGlucose();


    /**
     * The table is chosen by a Class object at run time, and the raw Class and List types leave
     * callers to cast the records they get back.
     */
    int readHighestRecordID( @NonNull Class tableClass );
    int readLowestRecordID(@NonNull Class tableClass);
    @NonNull List readRecordsByID( @NonNull Class tableClass,
                                   int from, int to);
    void teardown();
    void realDatabaseCorruptionError();
    /**
     * Corruption reactions are Runnables supplied by the caller, one for fatal corruption and one
     * for alert settings.
     */
    void setFatalDatabaseCorruptionHandler(@NonNull Runnable disableCgmRunnable);
    void setAlertSettingsDatabaseCorruptionHandler(@NonNull Runnable onCorruptedAlertSettings);
    void eraseAndResetAlertSettings();
}
