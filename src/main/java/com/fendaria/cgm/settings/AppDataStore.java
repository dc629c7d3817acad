/*
 * Backs the cloud upload interface with one CgmDatabase. Record reads and old-log deletes turn raw
 * long times into SystemTime values and forward them to the database. Upload bookkeeping (last
 * post time, last settings upload times, last post outcome) is kept as strings in the database's
 * key-value table. Account and identity values come from an AppSettings instance built over the
 * same database. Instances come from create, and times written by the set methods are read back by
 * readTime.
 */
package com.fendaria.cgm.settings;

import okio.ByteString;

import com.fendaria.cgm.database.CgmDatabase;
import com.fendaria.cgm.database.EGVDatabaseOperations.GlucoseTimeType;
import com.fendaria.cgm.database.MeterDatabaseOperations.MeterTimeType;
import com.fendaria.cgm.database.SensorSessionDatabaseOperations.SessionTimeType;
import com.fendaria.cgm.database.UserEventDatabaseOperations.UserEventTimeType;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.model.AlertSettings;
import com.fendaria.cgm.model.BluetoothEventRecord;
import com.fendaria.cgm.model.CrashLog;
import com.fendaria.cgm.model.DebugLogRecord;
import com.fendaria.cgm.model.Glucose;
import com.fendaria.cgm.model.Meter;
import com.fendaria.cgm.model.SensorSession;
import com.fendaria.cgm.model.TechSupportLogRecord;
import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.model.TransmitterInfo;
import com.fendaria.cgm.model.UserEvent;
import com.fendaria.cgm.model.enums.BluetoothEventType;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.UUID;

public class AppDataStore implements CloudUploadStore
{
    /**
     * Every read, write and delete goes through this database; the constructor sets it once.
     */
    private CgmDatabase database;
    private SettingsStore settings;

    //Appsetting keys
    private static final String WAS_LAST_POST_SUCCESSFUL_KEY = "wasLastPostSuccessful";
    /**
     * Each time key names a key-value entry holding a decimal string; renaming one makes readTime
     * return 0 for values saved under the old name.
     */
    private static final String LAST_POST_TIME_KEY = "lastPostTime";
    private static final String LAST_ALERT_SETTINGS_UPLOAD_TIME_KEY = "lastAlertSettingsUploadTime";
    private static final String LAST_DEVICE_SETTINGS_UPLOAD_TIME_KEY = "lastDeviceSettingsUploadTime";

    private AppDataStore() { }

    private AppDataStore(CgmDatabase database)
    {
        this.database = database;
        // AppSettings is built over the same database, so settings values and the upload keys
        // below share one backing store.
        this.settings = new AppSettings(this.database);
    }

    /**
     * Builds an HTTP Basic Authorization value: joins username and password with a colon, encodes
     * that text as ISO-8859-1 bytes and Base64s them, e.g. "a" and "b" give "a:b", bytes 61 3A 62,
     * and "Basic YTpi". Uses no instance state.
     */
    public static String basic(String username, String password)
    {
        try
        {
            return "Basic " + ByteString.of((username + ':' + password).getBytes("ISO-8859-1")).base64();
        }
        catch (UnsupportedEncodingException ex)
        {
            // ISO 8859-1 (Latin-1) should be supported on all Java platforms, so shouldn't throw this exception.
            throw new AssertionError();
        }
    }

    /**
     * Both constructors are private, so this is the public way to build the store; the result is
     * typed as the interface.
     */
    public static CloudUploadStore create(CgmDatabase cgmDatabase)
    {
        return new AppDataStore(cgmDatabase);
    }

    /**
     * A missing (null) or empty entry yields 0, so an upload time never written reads as 0; text
     * that is not a valid long makes Long.valueOf throw NumberFormatException.
     */
    private long readTime(String key)
    {
        String value = this.database.readKeyValue(key);
        if (value == null || value.equals(""))
        {
            return 0;
        }
        else
        {
            return Long.valueOf(value);
        }
    }

    @Override
    public final void addDataPost(long timeStampInMilliseconds, String data)
    {
        this.database.createDataPost(timeStampInMilliseconds, data);
    }

    @Override
    public final void deleteBluetoothLogsBeforeTime(long deleteBeforeTime)
    {
        // Each delete and range read wraps its raw long times in SystemTime values, the time type
        // the database methods take.
        this.database.deleteBluetoothEventRecords(new SystemTime(deleteBeforeTime));
    }

    @Override
    public final void deleteCrashLogsBeforeTime(long deleteBeforeTime)
    {
        this.database.deleteCrashLogsBeforeTime(new SystemTime(deleteBeforeTime));
    }

    @Override
    public final void deleteDataPost(long id)
    {
        this.database.deleteDataPost(id);
    }

    @Override
    public final void deleteDebugLogsBeforeTime(long deleteBeforeTime)
    {
        this.database.deleteDebugLogsBeforeTime(new SystemTime(deleteBeforeTime));
    }

    @Override
    public final void deleteTechSupportLogsBeforeTime(long deleteBeforeTime)
    {
        this.database.deleteTechSupportLogsBeforeTime(new SystemTime(deleteBeforeTime));
    }

    @Override
    public final long getLastAlertSettingsUploadTime()
    {
        return this.readTime(LAST_ALERT_SETTINGS_UPLOAD_TIME_KEY);
    }

    @Override
    public final long getLastDeviceSettingsUploadTime()
    {
        return this.readTime(LAST_DEVICE_SETTINGS_UPLOAD_TIME_KEY);
    }

    @Override
    public final long getLastPostTime()
    {
        return this.readTime(LAST_POST_TIME_KEY);
    }

    @Override
    public final boolean hasUserOptedIn()
    {
        return this.settings.hasUserOptedIn();
    }

    @Override
    public final AlertSettings readAlertSettings()
    {
        return this.database.readUserAlertRecords();
    }

    @Override
    public final List<BluetoothEventRecord> readBluetoothLogs(long startTime, long endTime)
    {
        // Passing every BluetoothEventType value leaves event type unfiltered, so only the time
        // range narrows the result.
        return this.database.readBluetoothEventRecords(new SystemTime(startTime), new SystemTime(endTime), BluetoothEventType.values());
    }

    @Override
    public final List<CrashLog> readCrashLogs(long startTime, long endTime)
    {
        return this.database.readCrashLogRecords(new SystemTime(startTime), new SystemTime(endTime));
    }

    @Override
    public final List<String> readDataPosts()
    {
        return this.database.readDataPosts();
    }

    @Override
    public final List<DebugLogRecord> readDebugLogs(long startTime, long endTime)
    {
        return this.database.readDebugLogRecords(new SystemTime(startTime), new SystemTime(endTime));
    }

    @Override
    public final List<Glucose> readRealEGVs(long startTime, long endTime)
    {
        // EGVs are matched on their recorded system time, then the list goes through
        // filterDisplayOnlyExcluded, whose result is what callers receive.
        List<Glucose> egvs = this.database.readEGVRecords(new SystemTime(startTime), new SystemTime(endTime), GlucoseTimeType.RecordedSystemTime);
        egvs = CgmDatabaseRepository.filterDisplayOnlyExcluded(egvs);
        return egvs;
    }

    @Override
    public final List<Meter> readMeters(long startTime, long endTime)
    {
        // Like EGVs, meters, sensor sessions and user events are matched on RecordedSystemTime, so
        // these range reads use the same clock.
        return this.database.readMeterRecords(new SystemTime(startTime), new SystemTime(endTime), MeterTimeType.RecordedSystemTime);
    }

    @Override
    public final List<SensorSession> readSensorSessions(long startTime, long endTime)
    {
        return this.database.readSensorSessionRecords(new SystemTime(startTime), new SystemTime(endTime), SessionTimeType.RecordedSystemTime);
    }

    @Override
    public final List<TechSupportLogRecord> readTechSupportLogs(long startTime, long endTime)
    {
        return this.database.readTechSupportLogRecords(new SystemTime(startTime), new SystemTime(endTime));
    }

    @Override
    public final List<UserEvent> readUserEvents(long startTime, long endTime)
    {
        return this.database.readUserEventRecords(new SystemTime(startTime), new SystemTime(endTime), UserEventTimeType.RecordedSystemTime);
    }

    @Override
    public final void setLastAlertSettingsUploadTime(long uploadTime)
    {
        this.setTimeRecord(LAST_ALERT_SETTINGS_UPLOAD_TIME_KEY, uploadTime);
    }

    @Override
    public final void setLastDeviceSettingsUploadTime(long uploadTime)
    {
        this.setTimeRecord(LAST_DEVICE_SETTINGS_UPLOAD_TIME_KEY, uploadTime);
    }

    @Override
    public final void setLastPostTime(long time)
    {
        this.setTimeRecord(LAST_POST_TIME_KEY, time);
    }

    @Override
    public final void setWasLastPostSuccessful(boolean successful)
    {
        // Stored as "true" or "false" via Boolean.toString, the text wasLastPostSuccessful parses
        // back.
        this.database.createOrUpdateKeyValue(WAS_LAST_POST_SUCCESSFUL_KEY, Boolean.toString(successful));
    }

    private void setTimeRecord(String name, long time)
    {
        // Stores the time as its decimal string, the format readTime parses, e.g. 1500 is saved as
        // "1500" and read back as 1500.
        this.database.createOrUpdateKeyValue(name, Long.toString(time));
    }

    public final void teardown()
    {
        this.database.teardown();
    }

    @Override
    public final boolean wasLastPostSuccessful()
    {
        // Starts at true, so when no outcome has been saved or the entry is empty, the last post
        // counts as successful.
        boolean success = true;
        String value = this.database.readKeyValue(WAS_LAST_POST_SUCCESSFUL_KEY);
        if (value != null && !value.isEmpty())
        {
            // Boolean.valueOf gives true only for "true" in any letter case, so any other stored
            // text reads as false.
            success = Boolean.valueOf(value);
        }

        return success;
    }

    @Override
    public final UUID getPatientID()
    {
        // The patient ID returned to upload callers is the settings' publisher ID.
        return this.settings.getPublisherID();
    }

    @Override
    public final UUID getInstallationID()
    {
        return this.settings.getInstallationID();
    }

    @Override
    public final String getUsername()
    {
        return this.settings.getUsername();
    }

    @Override
    public final String getPassword()
    {
        return this.settings.getPassword();
    }

    @Override
    public final boolean hasUsersPasswordChanged()
    {
        return this.settings.hasUsersPasswordChanged();
    }

    @Override
    public final void setHasUsersPasswordChanged(boolean hasChanged)
    {
        this.settings.setHasUsersPasswordChanged(hasChanged);
    }

    @Override
    public final TransmitterId getTransmitterID()
    {
        // Takes the ID from the latest TransmitterInfo record; with no record stored this returns
        // null rather than throwing, so callers must handle null.
        TransmitterInfo transmitterInfo = this.database.readLatestTransmitterInfoRecord();
        if (transmitterInfo == null)
        {
            return null;
        }
        else
        {
            return transmitterInfo.getTransmitterId();
        }
    }
}
