/*
 * Implements CgmRepository by passing each call to a CgmDatabase, mostly unchanged. create() is
 * the factory that supplies the database. It also wraps that database in one AppSettings instance,
 * which getKeyValues() returns each time. The only logic of its own is in the write of transmitter
 * details and in reading glucose for an interval: there, filter() drops display-only readings on
 * request and replaces a reading with a transmitter-generated one that follows it within 60
 * seconds. getLatestSessionRecord() picks the last of all sessions up to now.
 */
package com.fendaria.cgm.settings;

import com.fendaria.cgm.database.CgmDatabase;
import com.fendaria.cgm.database.EGVDatabaseOperations.GlucoseTimeType;
import com.fendaria.cgm.database.MeterDatabaseOperations.MeterTimeType;
import com.fendaria.cgm.database.SensorSessionDatabaseOperations.SessionTimeType;
import com.fendaria.cgm.database.UserEventDatabaseOperations.UserEventTimeType;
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
import com.fendaria.cgm.region1.mgdl.R;

import java.util.ArrayList;
import java.util.List;

public class CgmDatabaseRepository implements CgmRepository
{
	/**
	 * Public aliases of string resource ids from the R class; nothing else in this class reads
	 * them.
	 */
	public static final int crop__cancel = R.string.crop__cancel;
	public static final int crop__done = R.string.crop__done;
	public static final int crop__pick_error = R.string.crop__pick_error;
	public static final int crop__saving = R.string.crop__saving;
	public static final int crop__wait = R.string.crop__wait;
	public static final int status_bar_notification_info_overflow = R.string.status_bar_notification_info_overflow;

	/**
	 * Leaves m_database and m_keyValueAccessor unset. create() is the path that supplies a
	 * database to delegate to.
	 */
	public CgmDatabaseRepository()
	{
	}

	private CgmDatabaseRepository(CgmDatabase database)
	{
		m_database = database;
		// The settings store wraps the same database, so key/value reads and the record methods
		// share storage.
		m_keyValueAccessor = new AppSettings(m_database);
	}
	
	public static CgmRepository create(CgmDatabase database)
	{
		return new CgmDatabaseRepository(database);
	}

	/**
	 * Makes one pass in input order, and interval uses the latest reading kept so far. A kept
	 * reading is replaced when the next one qualifies under isAdjacentCalibrationGlucose. For
	 * example, readings at 100 s and 130 s, where the second is flagged as generated on the
	 * transmitter, leave only the 130 s reading. An empty input gives an empty list.
	 */
	private static ArrayList<Glucose> filter(List<Glucose> glucoseList, boolean includeDisplayOnly)
	{
		ArrayList<Glucose> filteredList = new ArrayList<Glucose>(glucoseList.size());
		
		for (Glucose glucose : glucoseList)
		{
			if (!includeDisplayOnly && glucose.isDisplayOnly())
			{
				continue;
			}
			
			if (isAdjacentCalibrationGlucose(glucose, filteredList))
			{
				// Removes the previously kept reading so the newer transmitter-generated one takes
				// its place.
				filteredList.remove(filteredList.size()-1);
			}

			filteredList.add(glucose);
		}
		
		return filteredList;
	}

	public static ArrayList<Glucose> filterDisplayOnlyExcluded(List<Glucose> glucoseList)
	{
		return filter(glucoseList, false);
	}
	
	private static ArrayList<Glucose> filterDisplayOnlyIncluded(List<Glucose> glucoseList)
	{
		return filter(glucoseList, true);
	}

	/**
	 * Returns false when nothing is kept yet or when either reading is display-only. Otherwise it
	 * returns true only if the new reading is generated on the transmitter and its system time
	 * minus the last kept reading's is under 60 seconds. A negative difference also counts.
	 */
	private static boolean isAdjacentCalibrationGlucose(Glucose glucose, ArrayList<Glucose> filteredList)
	{
		boolean result = false;
		
		if (!filteredList.isEmpty())
		{
			Glucose lastGlucose = filteredList.get(filteredList.size() - 1);
			if (glucose.isDisplayOnly() || lastGlucose.isDisplayOnly())
			{
				return false;
			}
			
			long interval = glucose.getSystemTimeStamp().getTimeInSeconds() - lastGlucose.getSystemTimeStamp().getTimeInSeconds();
			if (glucose.isBgGeneratedOnTx() && interval < 60)
			{
				result = true;
			}
		}
		
		return result;
	}
	
	@Override
    public final void eraseAndReset()
	{
	    m_database.eraseAndResetState();
	}

	@Override
    public final void eraseAndResetGlucose()
	{
	    m_database.eraseAndResetGlucose();
	}

	@Override
    public final AlertSettings getAlertSettings()
	{
        return m_database.readUserAlertRecords();
	}

	@Override
    public final AlertStateRecord getAlertStateRecord(AlertKind alertKind)
	{
	    return m_database.readAlertStateRecord(alertKind);
	}

	@Override
    public final Iterable<AlertStateRecord> getAlertStateRecords()
	{
        return m_database.readAlertStateRecords();
	}

	@Override
    public final List<BluetoothEventRecord> getBluetoothEventRecords(SystemTime start, SystemTime end, BluetoothEventType... eventType)
	{
	    return m_database.readBluetoothEventRecords(start,end,eventType);
	}

	@Override
    public final List<Meter> getCalibrationRecords(SystemTime fromSystemTime, SystemTime toSystemTime)
	{
	    return m_database.readMeterRecords(fromSystemTime, toSystemTime, MeterTimeType.MeterSystemTime);
	}

	@Override
    public final CgmData getCgmDataInInterval(SystemTime fromSystemTime, SystemTime toSystemTime)
	{
	    // Unlike getGlucoseRecords(), this result passes through filter(). Display-only readings
	    // stay, but close transmitter-generated readings replace their predecessor.
	    List<Glucose> glucoseList = m_database.readEGVRecords(fromSystemTime, toSystemTime, GlucoseTimeType.EgvSystemTime);
	    return new CgmData(filterDisplayOnlyIncluded(glucoseList));
	}

	@Override
    public final List<Follower> getFollowers()
	{
	    return m_database.readFollowerRecords();
	}

	@Override
    public final List<Glucose> getGlucoseRecords(SystemTime start, SystemTime end)
	{
	    return m_database.readEGVRecords(start,end,GlucoseTimeType.EgvSystemTime);
	}

	@Override
    public final List<Glucose> getGlucoseRecordsWithSequenceNumber(SystemTime startSystemTime, SystemTime endSystemTime, TransmitterId transmitterId, int seqNum)
	{
	    return m_database.readEGVRecordsWithSequenceNumber(startSystemTime, endSystemTime, transmitterId, seqNum);
	}

	@Override
    public final SettingsStore getKeyValues()
	{
	    // Returns the single AppSettings instance built in the constructor, not a new one per
	    // call.
	    return m_keyValueAccessor;
	}

	@Override
    public final BluetoothDeviceRecord getLatestBluetoothDeviceRecord()
	{
	    return m_database.readLatestBluetoothDeviceRecord();
	}

	@Override
    public final CalBounds getLatestCalBoundsRecord()
	{
	    return m_database.readLatestCalBoundsRecord();
	}

	@Override
    public final List<CgmCommand> getLatestCommands(int limit)
	{
	    return m_database.getLatestCommands(limit);
	}

	@Override
    public final Glucose getLatestGlucoseRecord()
	{
	    return m_database.readLatestEGVRecord();
	}

	@Override
    public final SensorSession getLatestSessionRecord()
	{
	    SensorSession result = null;
	    
	    // Reads every session from SystemTime.Min up to the current time and takes the last
	    // element of the returned list. The result is null when the database returns null or an
	    // empty list.
	    SystemTime end   = SystemTime.getCurrentSystemTime();
	    SystemTime start = SystemTime.Min;
	    List<SensorSession> list = m_database.readSensorSessionRecords(start, end, SessionTimeType.SessionSystemTime);
	    if (list != null && list.size() != 0)
	    {
	        result = list.get(list.size()-1);
	    }

	    return result;
	}

	@Override
    public final List<CgmCommand> getPendingCalibrationCommands()
	{
	    return m_database.readPendingCalibrationCommands();
	}

	@Override
    public final List<CgmCommand> getPendingStartStopCommands()
	{
	    return m_database.readPendingStartStopCommands();
	}

	@Override
    public final List<TechSupportLogRecord> getTechSupportRecords(SystemTime startSystemTime, SystemTime endSystemTime)
	{
	    return m_database.readTechSupportLogRecords(startSystemTime, endSystemTime);
	}

	@Override
    public final TransmitterInfo getTransmitterInfo()
	{
	    return m_database.readLatestTransmitterInfoRecord();
	}

	@Override
    public final List<UserEvent> getUserEvents(SystemTime startSystemTime, SystemTime endSystemTime)
	{
	    return m_database.readUserEventRecords(startSystemTime, endSystemTime, UserEventTimeType.UserEventSystemTime);
	}

	@Override
    public final boolean hasCompletedSensorWarmUpAtLeastOnce()
	{
	    return m_database.hasCompletedSensorWarmUpAtLeastOnce();
	}

	@Override
    public final List<CrashLog> readCrashLogRecords(SystemTime start, SystemTime end)
	{
	    return m_database.readCrashLogRecords(start, end);
	}

	@Override
    public final void resetAlertSettings()
	{
	    m_database.eraseAndResetAlertSettings();
	}

	@Override
    public final void saveCrashLog(CrashLog log)
	{
	    m_database.createCrashLog(log);
	}

	@Override
    public final void saveDebugLog(DebugLogRecord record)
	{
	    m_database.createDebugLogRecord(record);
	}

	@Override
    public final void teardown()
	{
	    m_database.teardown();
	}

	@Override
    public final void updateAlertStateRecord(AlertStateRecord record)
	{
	    m_database.updateAlertStateRecord(record);
	}

	@Override
    public final void updateAlertStateRecords(AlertStateRecord[] records)
	{
	    // Writes the records one at a time through the single-record update. A null array throws
	    // NullPointerException from the loop.
	    for (AlertStateRecord record: records)
	    {
	        m_database.updateAlertStateRecord(record);
	    }
	}

	@Override
    public final void writeBluetoothEventRecord(BluetoothEventRecord eventRecord)
	{
	    m_database.createBluetoothEventRecord(eventRecord);
	}

	@Override
    public final void writeCalBoundsRecord(CalBounds calBoundsRecord)
	{
	    m_database.createCalBoundsRecord(calBoundsRecord);
	}

	@Override
    public final void writeCalibrationRecord(Meter meter)
	{
	    m_database.createMeterRecord(meter);
	}

	@Override
    public final void writeCommand(CgmCommand command)
	{
	    m_database.createCommandRecord(command);
	}

	@Override
    public final void writeFollowers(List<Follower> followers)
	{
	    m_database.setFollowers(followers);
	}

	@Override
    public final void writeGlucoseRecords(List<Glucose> glucoseList)
	{
	    m_database.createEGVRecords(glucoseList);
	}

	@Override
    public final void writeOrUpdateAlertSettingsRecord(UserAlertProperties props)
	{
	    m_database.updateUserAlertRecord(props);
	}

	@Override
    public final void writeSessionRecord(SensorSession session)
	{
	    m_database.createSensorSessionRecord(session);
	}

	@Override
    public final void writeTechSupportLog(TechSupportLogRecord record)
	{
	    m_database.createTechSupportLogRecord(record);
	}

	
	@Override
    public final void writeTransmitter(TransmitterInfo info, BluetoothDeviceRecord deviceRecord)
	{
	    // The transmitter info and the Bluetooth device record must carry equal transmitter ids.
	    // Otherwise nothing is written and an IllegalArgumentException names both ids. The
	    // comparison calls equals on the info's id, so that id must be non-null.
	    if ( ! info.getTransmitterId().equals(deviceRecord.getTransmitterId()) )
	    {
	        throw new IllegalArgumentException("Mismatched TransmitterId: " + info.getTransmitterId() + " | " + deviceRecord.getTransmitterId());
	    }
	    
	    m_database.createOrUpdateTransmitterDetails(info, deviceRecord);
	}

	@Override
    public final void writeUserEventRecord(UserEvent event)
	{
	    m_database.createUserEventRecord(event);
	}
	
	
	// Fields
    private CgmDatabase   m_database;
    private SettingsStore m_keyValueAccessor;
}
