/*
 * Provides one SQLCipher-encrypted store behind the CgmDatabase interface, giving each record kind
 * its own table object built on one shared database handle. Nearly every public method wraps its
 * table call in a Callable and passes it to doInTransaction. That method serializes access on a
 * process-wide lock, opens a transaction that may be nested, and sends failures through call's
 * single delayed retry. A failure that survives the retry is logged, reported through the
 * fatal-corruption handler and turned into a null result. Public methods map that null to an empty
 * list, false, Integer.MIN_VALUE or an empty string, or return it as is. Alert settings have their
 * own corruption path that falls back to default settings, while eraseAndResetState and teardown
 * bypass the wrapper entirely.
 */
package com.fendaria.platform_database.database;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.fendaria.security.DatabaseKeys;
import com.fendaria.cgm.database.CgmDatabase;
import com.fendaria.cgm.database.EGVDatabaseOperations.GlucoseTimeType;
import com.fendaria.cgm.database.MeterDatabaseOperations.MeterTimeType;
import com.fendaria.cgm.database.SensorSessionDatabaseOperations.SessionTimeType;
import com.fendaria.cgm.database.UserEventDatabaseOperations.UserEventTimeType;
import com.fendaria.cgm.logging.AppLog;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.model.AlertSettings;
import com.fendaria.cgm.model.AlertStateRecord;
import com.fendaria.cgm.model.BluetoothDeviceRecord;
import com.fendaria.cgm.model.BluetoothEventRecord;
import com.fendaria.cgm.model.CalBounds;
import com.fendaria.cgm.model.CgmCommand;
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
import com.fendaria.cgm.tech_support_logger.TechSupportLogger;
import com.fendaria.platform_database.database.tables.AlertStateTable;
import com.fendaria.platform_database.database.tables.BaseTable;
import com.fendaria.platform_database.database.tables.BluetoothDeviceTable;
import com.fendaria.platform_database.database.tables.BluetoothEventTable;
import com.fendaria.platform_database.database.tables.CalBoundsTable;
import com.fendaria.platform_database.database.tables.CommandQueueTable;
import com.fendaria.platform_database.database.tables.CrashLogTable;
import com.fendaria.platform_database.database.tables.DataPostTable;
import com.fendaria.platform_database.database.tables.DebugLogTable;
import com.fendaria.platform_database.database.tables.EGVTable;
import com.fendaria.platform_database.database.tables.FollowerTable;
import com.fendaria.platform_database.database.tables.KeyValueTable;
import com.fendaria.platform_database.database.tables.MeterTable;
import com.fendaria.platform_database.database.tables.SensorSessionTable;
import com.fendaria.platform_database.database.tables.TechSupportLogTable;
import com.fendaria.platform_database.database.tables.TransmitterInfoTable;
import com.fendaria.platform_database.database.tables.UserAlertTable;
import com.fendaria.platform_database.database.tables.UserEventTable;
import com.google.common.base.Charsets;
import com.google.common.base.Throwables;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Opened with a fixed schema version of 1 and empty onCreate and onUpgrade, so SQLiteOpenHelper's
 * version hooks do no work here; the seventeen table objects are built in the constructor instead.
 */
public class CgmDatabaseComponent extends SQLiteOpenHelper implements CgmDatabase {
    public static final String DATABASE_NAME = "database";
    private static final int VERSION = 1;
    /**
     * Static, so every instance in the process shares it and all doInTransaction calls run one at
     * a time across instances. Java monitors are reentrant, so a Callable that calls another
     * public method on the same thread nests instead of deadlocking.
     */
    private static final Object dbLock = new Object();
    /**
     * Run by readUserAlertRecords when the alert table throws IllegalStateException; while it is
     * null, nobody is told and the defaults are returned without any signal.
     */
    Runnable m_onAlertSettingsDataCorruptionError;
    /**
     * The one handle opened in the constructor; every table object wraps this same instance, and
     * only teardown closes it.
     */
    SQLiteDatabase theDatabase = null;
    /**
     * Each table field is assigned once inside the constructor's transaction and stays null if
     * that setup fails before reaching it; getTable maps ten of these fields to record classes for
     * the ID-based queries.
     */
    EGVTable m_egvTable = null;
    MeterTable m_meterTable = null;
    SensorSessionTable m_sensorSessionTable = null;
    UserAlertTable m_userAlertTable = null;
    AlertStateTable m_alertStateTable = null;
    UserEventTable m_userEventTable = null;
    KeyValueTable m_keyValueTable = null;
    FollowerTable m_followerTable = null;
    TechSupportLogTable m_techSupportLogTable = null;
    DebugLogTable m_debugLogTable = null;
    CommandQueueTable m_commandQueueTable = null;
    TransmitterInfoTable m_transmitterInfoTable = null;
    BluetoothEventTable m_bluetoothEventTable = null;
    BluetoothDeviceTable m_bluetoothDeviceTable = null;
    DataPostTable m_dataPostTable = null;
    CrashLogTable m_crashLogTable = null;
    CalBoundsTable m_calBoundsTable = null;
    /**
     * Assigned before any database work, because logDatabaseException reads it during the
     * constructor's own transaction.
     */
    private final boolean m_isDebugMode;
    /**
     * Run by doInTransaction once a RuntimeException has survived the retry. It can only be set
     * after the constructor returns, so failures during construction are just logged.
     */
    private Runnable m_onFatalDataCorruptionError;

    /**
     * Always uses the stored key; the flag is passed on as isDebugMode, which turns on logcat
     * output and file dumps of database exceptions.
     */
    public CgmDatabaseComponent(Context context, boolean isTest) {
        this(context, true, isTest);
    }

    /**
     * Order matters here: SQLCipher's native libraries must be loaded before the database is
     * opened, and the handle must be open before the tables are built on it. Without the password
     * flag, an empty string is passed as the key. A GeneralSecurityException from key retrieval
     * escapes as a RuntimeException before any transaction starts, so construction fails outright.
     */
    public CgmDatabaseComponent(Context context, boolean useDatabasePassword, boolean isDebugMode) {
        super(context, DATABASE_NAME, null, VERSION);
        m_isDebugMode = isDebugMode;
        SQLiteDatabase.loadLibs(context);
        String password = useDatabasePassword ? getDatabasePassword(context) : "";
        theDatabase = getReadableDatabase(password);

        // Builds all seventeen table objects inside one transaction under dbLock. If a table
        // constructor throws twice, the failure is only logged and null returned, leaving that
        // table's field and every later one null.
        doInTransaction(new Callable<Void>() {
            @Override
            public Void call() {
                m_egvTable = new EGVTable(theDatabase);
                m_meterTable = new MeterTable(theDatabase);
                m_sensorSessionTable = new SensorSessionTable(theDatabase);
                m_userAlertTable = new UserAlertTable(theDatabase);
                m_alertStateTable = new AlertStateTable(theDatabase);
                m_userEventTable = new UserEventTable(theDatabase);
                m_keyValueTable = new KeyValueTable(theDatabase);
                m_followerTable = new FollowerTable(theDatabase);
                m_techSupportLogTable = new TechSupportLogTable(theDatabase);
                m_debugLogTable = new DebugLogTable(theDatabase);
                m_commandQueueTable = new CommandQueueTable(theDatabase);
                m_transmitterInfoTable = new TransmitterInfoTable(theDatabase);
                m_bluetoothEventTable = new BluetoothEventTable(theDatabase);
                m_bluetoothDeviceTable = new BluetoothDeviceTable(theDatabase);
                m_dataPostTable = new DataPostTable(theDatabase);
                m_crashLogTable = new CrashLogTable(theDatabase);
                m_calBoundsTable = new CalBoundsTable(theDatabase);
                return null;
            }
        });
    }

    /**
     * Runs the operation. On a RuntimeException it logs it, rolls back what the first attempt
     * wrote by ending the caller's outermost transaction and beginning a new one, waits one second
     * and tries exactly once more. A write nested in another's transaction retries in place, since
     * ending it would roll back the outer one too. dbLock stays held, so other threads wait
     * through the pause. A second RuntimeException propagates, as does an InterruptedException
     * from the sleep.
     */
    private <T> T call(Callable<T> operation, boolean outermost) throws Exception {
        T result;
        try {
            result = operation.call();
        } catch (RuntimeException e) {
            logDatabaseException(e);
            if (outermost) {
                theDatabase.endTransaction();
                theDatabase.beginTransaction();
            }
            Thread.sleep(TimeUnit.SECONDS.toMillis(1));
            // The retry reruns the whole Callable, so any work in it that lies outside the
            // database, such as logging calls, happens again.
            result = operation.call();
        }

        return result;
    }

    /**
     * Turns the null that doInTransaction returns after a failure into a new empty ArrayList; a
     * non-null value is returned unchanged. The unchecked cast holds only because every caller
     * here passes a list result.
     */
    private <T> T deNullifyList(@Nullable T maybeNull) {
        if (maybeNull == null)
            return (T) new ArrayList<>();
        else
            return maybeNull;
    }

    /**
     * Example: readLatestMeterRecord on a thread with no open transaction gets outermost true. If
     * the read throws twice, the second exception lands in the catch below, the transaction ends
     * unmarked and rolls back, the fatal handler runs and the caller receives null.
     */
    @Nullable
    private <T> T doInTransaction(Callable<T> statements) {
        synchronized (dbLock) {
            T result;
            try {
                // Checked before beginTransaction, since afterwards a transaction is always open;
                // false means one is already running, as when a Callable calls another public
                // method of this class.
                boolean outermost = !theDatabase.inTransaction();
                theDatabase.beginTransaction();
                result = call(statements, outermost);
                // Reached only when call returned normally; without it, the endTransaction in the
                // finally block rolls back everything the Callable wrote.
                theDatabase.setTransactionSuccessful();
            } catch (RuntimeException e) {
                logDatabaseException(e);
                if (m_onFatalDataCorruptionError != null)
                    m_onFatalDataCorruptionError.run();
                return null;
            } catch (Exception e) {
                throw new RuntimeException(e);
            } finally {
                // Runs on every path, including the early return of null, so each beginTransaction
                // above is matched by exactly one end.
                theDatabase.endTransaction();
            }

            return result;
        }
    }

    /**
     * A GeneralSecurityException is rethrown unchecked; since the constructor calls this outside
     * any try, it aborts construction.
     */
    private String getDatabasePassword(Context context) {
        try {
            return DatabaseKeys.getDatabaseKey(context);
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Compares Class objects by identity, so a subclass of one of these record classes does not
     * match. Ten classes are covered and any other, such as Follower, throws
     * IllegalArgumentException. All callers run this inside doInTransaction, so an unmapped class
     * is retried after a second, logged, reported to the fatal handler, and seen by the caller as
     * Integer.MIN_VALUE or an empty list.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    final BaseTable getTable(final Class recordClass) {
        BaseTable table;
        if (recordClass == Glucose.class)
            table = m_egvTable;
        else if (recordClass == Meter.class)
            table = m_meterTable;
        else if (recordClass == SensorSession.class)
            table = m_sensorSessionTable;
        else if (recordClass == UserAlertProperties.class)
            table = m_userAlertTable;
        else if (recordClass == AlertStateRecord.class)
            table = m_alertStateTable;
        else if (recordClass == UserEvent.class)
            table = m_userEventTable;
        else if (recordClass == TechSupportLogRecord.class)
            table = m_techSupportLogTable;
        else if (recordClass == CgmCommand.class)
            table = m_commandQueueTable;
        else if (recordClass == CalBounds.class)
            table = m_calBoundsTable;
        else if (recordClass == DebugLogRecord.class) {
            table = m_debugLogTable;
        } else {
            throw new IllegalArgumentException("Developer error: class " + recordClass.getSimpleName() +
                    " did not have a record_id field. ");
        }
        return table;
    }

    /**
     * Does nothing outside debug mode. In debug mode it logs to logcat and writes the stack trace
     * as UTF-8 to the shared Documents directory, named by the current whole second, for example
     * 12345-DBException.txt, so a second exception in the same second overwrites the file. Because
     * call logs the first failure and doInTransaction the second, a double failure writes two
     * files about a second apart. A write error is only logged, never rethrown.
     */
    private void logDatabaseException(RuntimeException e) {
        if (m_isDebugMode) {
            Log.e(getClass().getSimpleName(), "Database exception occurred.", e);
            File documents = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
            long nowSeconds = SystemTime.getCurrentSystemTime().getTimeInSeconds();
            File outFile = new File(documents, nowSeconds + "-DBException.txt");
            try {
                Files.write(Throwables.getStackTraceAsString(e), outFile, Charsets.UTF_8);
            } catch (IOException e1) {
                Log.e(getClass().getSimpleName(), "Failed to write Database Exception to disk", e1);
            }
        }
    }

    /**
     * Like the other single-call writers below, a failure gives the caller no error: after the
     * retry it is swallowed, leaving only the log and the fatal handler as signals.
     */
    @Override
    public void createBluetoothDeviceRecord(final BluetoothDeviceRecord record) {
        doInTransaction(new Callable<Void>() {
            @Override
            public Void call() {
                m_bluetoothDeviceTable.createBluetoothDeviceRecord(record);
                return null;
            }
        });
    }

    @Override
    public void createBluetoothEventRecord(final BluetoothEventRecord record) {
        doInTransaction(new Callable<Void>() {
            @Override
            public Void call() {
                m_bluetoothEventTable.createBluetoothEventRecord(record);
                return null;
            }
        });
    }

    @Override
    public void createCalBoundsRecord(final CalBounds record) {
        doInTransaction(new Callable<Void>() {
            @Override
            public Void call() {
                m_calBoundsTable.createCalBoundsRecord(record);
                return null;
            }
        });
    }

    @Override
    public void createCommandRecord(final CgmCommand command) {
        doInTransaction(new Callable<Void>() {
            @Override
            public Void call() {
                m_commandQueueTable.createCommandRecord(command);
                return null;
            }
        });
    }

    @Override
    public void createCrashLog(final CrashLog crashLog) {
        doInTransaction(new Callable<Void>() {
            @Override
            public Void call() {
                m_crashLogTable.createCrashLog(crashLog);
                return null;
            }
        });
    }

    @Override
    public void createDataPost(final long dataPostId, final String dataPost) {
        doInTransaction(new Callable<Void>() {
            @Override
            public Void call() {
                m_dataPostTable.createDataPost(dataPostId, dataPost);
                return null;
            }
        });
    }

    @Override
    public void createDebugLogRecord(final DebugLogRecord record) {
        doInTransaction(new Callable<Void>() {
            @Override
            public Void call() {
                m_debugLogTable.createDebugLogRecord(record);
                return null;
            }
        });
    }

    @Override
    public void createEGVRecord(final Glucose record) {
        doInTransaction(new Callable<Void>() {
            @Override
            public Void call() {
                m_egvTable.createEGVRecord(record);
                return null;
            }
        });
    }

    /**
     * The whole list is written in the one transaction opened here. When that transaction is the
     * outermost, a failed first attempt is rolled back before the retry, so records from it are
     * not written twice.
     */
    @Override
    public void createEGVRecords(final List<Glucose> records) {
        doInTransaction(new Callable<Void>() {
            @Override
            public Void call() {
                m_egvTable.createEGVRecords(records);
                return null;
            }
        });
    }

    @Override
    public void createMeterRecord(final Meter record) {
        doInTransaction(new Callable<Void>() {
            @Override
            public Void call() {
                m_meterTable.createMeterRecord(record);
                return null;
            }
        });
    }

    /**
     * Pairs with readKeyValue, which returns an empty string whenever its result is null.
     */
    @Override
    public void createOrUpdateKeyValue(final String key, final String value) {
        doInTransaction(new Callable<Void>() {
            @Override
            public Void call() {
                m_keyValueTable.createOrUpdateKeyValue(key, value);
                return null;
            }
        });
    }

    /**
     * Reads the latest stored rows and writes new ones in one transaction under dbLock, so the
     * comparisons and the writes that follow see the same state.
     */
    @Override
    public void createOrUpdateTransmitterDetails(final TransmitterInfo transmitterInfo, final BluetoothDeviceRecord bluetoothDeviceRecord) {
        doInTransaction(new Callable<Void>() {
            @Override
            public Void call() {
                // A transmitter info row is written on every call; the previous row decides only
                // whether the static info is logged.
                TransmitterInfo previousTransmitterInfo = m_transmitterInfoTable.readLatestTransmitterInfoRecord();
                if (!transmitterInfo.equals(previousTransmitterInfo)) {
                    // TechSupportLogger work is not undone by the rollback, so if the first
                    // attempt fails after this point, the retry can log the same info again.
                    TechSupportLogger.logTxStaticInfo(transmitterInfo);
                }
                m_transmitterInfoTable.createTransmitterInfoRecord(transmitterInfo);

                BluetoothDeviceRecord previousBluetoothDeviceRecord = m_bluetoothDeviceTable.readLatestBluetoothDeviceRecord();
                // contentEquals, not equals, decides whether a new device row is needed; an
                // unchanged device adds no row and no runtime log entry. The version logged is
                // taken from the new transmitter info.
                if (!bluetoothDeviceRecord.contentEquals(previousBluetoothDeviceRecord)) {
                    m_bluetoothDeviceTable.createBluetoothDeviceRecord(bluetoothDeviceRecord);
                    TechSupportLogger.logTxRuntimeInfo(bluetoothDeviceRecord, transmitterInfo.getTransmitterVersion());
                }

                return null;
            }
        });
    }

    @Override
    public void createSensorSessionRecord(final SensorSession record) {
        doInTransaction(new Callable<Void>() {
            @Override
            public Void call() {
                m_sensorSessionTable.createSensorSessionRecord(record);
                return null;
            }
        });
    }

    @Override
    public void createTechSupportLogRecord(final TechSupportLogRecord record) {
        doInTransaction(new Callable<Void>() {
            @Override
            public Void call() {
                m_techSupportLogTable.createTechSupportLogRecord(record);
                return null;
            }
        });
    }

    @Override
    public void createTransmitterInfoRecord(final TransmitterInfo transmitterInfo) {
        doInTransaction(new Callable<Void>() {
            @Override
            public Void call() {
                m_transmitterInfoTable.createTransmitterInfoRecord(transmitterInfo);
                return null;
            }
        });
    }

    @Override
    public void createUserEventRecord(final UserEvent userEvent) {
        doInTransaction(new Callable<Void>() {
            @Override
            public Void call() {
                m_userEventTable.createUserEventRecord(userEvent);
                return null;
            }
        });
    }

    @Override
    public void deleteBluetoothEventRecords(final SystemTime time) {
        doInTransaction(new Callable<Void>() {
            @Override
            public Void call() {
                m_bluetoothEventTable.deleteBluetoothEventRecords(time);
                return null;
            }
        });
    }

    @Override
    public void deleteCrashLogsBeforeTime(final SystemTime time) {
        doInTransaction(new Callable<Void>() {
            @Override
            public Void call() {
                m_crashLogTable.deleteCrashLogsBeforeTime(time);
                return null;
            }
        });
    }

    @Override
    public void deleteDataPost(final long recordId) {
        doInTransaction(new Callable<Void>() {
            @Override
            public Void call() {
                m_dataPostTable.deleteDataPost(recordId);
                return null;
            }
        });
    }

    @Override
    public void deleteDebugLogsBeforeTime(final SystemTime time) {
        doInTransaction(new Callable<Void>() {
            @Override
            public Void call() {
                m_debugLogTable.deleteDebugLogsBeforeTime(time);
                return null;
            }
        });
    }

    @Override
    public void deleteTechSupportLogsBeforeTime(final SystemTime time) {
        doInTransaction(new Callable<Void>() {
            @Override
            public Void call() {
                m_techSupportLogTable.deleteTechSupportLogsBeforeTime(time);
                return null;
            }
        });
    }

    @Override
    public void deleteUserAlertRecordForTesting() {
        doInTransaction(new Callable<Void>() {
            @Override
            public Void call() {
                m_userAlertTable.deleteUserAlertRecordForTesting();
                return null;
            }
        });
    }

    /**
     * Uses resetTableToFactoryDefaults, unlike the plain resetTable that eraseAndResetState
     * applies to the same table.
     */
    @Override
    public void eraseAndResetAlertSettings() {
        doInTransaction(new Callable<Void>() {
            @Override
            public Void call() {
                m_userAlertTable.resetTableToFactoryDefaults();
                return null;
            }
        });
    }

    /**
     * Resets only the glucose table; every other table keeps its rows.
     */
    @Override
    public void eraseAndResetGlucose() {
        doInTransaction(new Callable<Void>() {
            @Override
            public Void call() {
                m_egvTable.resetTable();
                return null;
            }
        });
    }

    /**
     * Resets all seventeen tables directly rather than through doInTransaction: no dbLock, no
     * transaction and no retry. An exception from one reset reaches the caller and leaves the
     * tables after it untouched.
     */
    @Override
    public void eraseAndResetState() {
        m_egvTable.resetTable();
        m_meterTable.resetTable();
        m_sensorSessionTable.resetTable();
        m_userAlertTable.resetTable();
        m_userEventTable.resetTable();

        m_followerTable.resetTable();
        m_techSupportLogTable.resetTable();
        m_debugLogTable.resetTable();
        m_commandQueueTable.resetTable();
        m_transmitterInfoTable.resetTable();

        m_bluetoothEventTable.resetTable();
        m_bluetoothDeviceTable.resetTable();
        m_alertStateTable.resetTable();
        m_keyValueTable.resetTable();

        m_dataPostTable.resetTable();
        m_calBoundsTable.resetTable();
        m_crashLogTable.resetTable();
    }

    /**
     * Work done through the returned handle bypasses dbLock, the transaction wrapper and the
     * retry.
     */
    public SQLiteDatabase getDatabase() {
        return theDatabase;
    }

    @Override
    public List<CgmCommand> getLatestCommands(final int maxNumberOfRecords) {
        return deNullifyList(doInTransaction(new Callable<List<CgmCommand>>() {
            @Override
            public List<CgmCommand> call() {
                return m_commandQueueTable.getLatestCommands(maxNumberOfRecords);
            }
        }));
    }

    /**
     * A failed query reads as false, so the caller cannot tell it apart from a stored false.
     */
    @Override
    public boolean hasCompletedSensorWarmUpAtLeastOnce() {
        Boolean result = doInTransaction(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return m_egvTable.hasCompletedSensorWarmUpAtLeastOnce();
            }
        });

        return result == null ? false : result.booleanValue();
    }

    /**
     * Left empty; no schema is created here.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
    }

    /**
     * Left empty; VERSION stays 1, so no upgrade is ever reported.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

    /**
     * Not passed through deNullifyList: a failed read reaches the caller as null, as in the other
     * single-record readers.
     */
    @Override
    public AlertStateRecord readAlertStateRecord(final AlertKind alertKind) {
        return doInTransaction(new Callable<AlertStateRecord>() {
            @Override
            public AlertStateRecord call() {
                return m_alertStateTable.readAlertStateRecord(alertKind);
            }
        });
    }

    /**
     * Wrapped in deNullifyList, so a failed read returns an empty list rather than null; the other
     * list readers below work the same way.
     */
    @Override
    public List<AlertStateRecord> readAlertStateRecords() {
        return deNullifyList(doInTransaction(new Callable<List<AlertStateRecord>>() {
            @Override
            public List<AlertStateRecord> call() {
                return m_alertStateTable.readAlertStateRecords();
            }
        }));
    }

    @Override
    public List<BluetoothEventRecord> readBluetoothEventRecords(final SystemTime startTime, final SystemTime endTime, final BluetoothEventType... bluetoothEventTypes) {
        return deNullifyList(doInTransaction(new Callable<List<BluetoothEventRecord>>() {
            @Override
            public List<BluetoothEventRecord> call() {
                return m_bluetoothEventTable.readBluetoothEventRecords(startTime, endTime, bluetoothEventTypes);
            }
        }));
    }

    @Override
    public List<CrashLog> readCrashLogRecords(final SystemTime startTime, final SystemTime endTime) {
        return deNullifyList(doInTransaction(new Callable<List<CrashLog>>() {
            @Override
            public List<CrashLog> call() {
                return m_crashLogTable.readCrashLogRecords(startTime, endTime);
            }
        }));
    }

    @Override
    public List<String> readDataPosts() {
        return deNullifyList(doInTransaction(new Callable<List<String>>() {
            @Override
            public List<String> call() {
                return m_dataPostTable.readDataPosts();
            }
        }));
    }

    @Override
    public List<DebugLogRecord> readDebugLogRecords(final SystemTime startTime, final SystemTime endTime) {
        return deNullifyList(doInTransaction(new Callable<List<DebugLogRecord>>() {
            @Override
            public List<DebugLogRecord> call() {
                return m_debugLogTable.readDebugLogRecords(startTime, endTime);
            }
        }));
    }

    @Override
    public List<Glucose> readEGVRecords(final SystemTime startTime, final SystemTime endTime, final GlucoseTimeType timeType) {
        return deNullifyList(doInTransaction(new Callable<List<Glucose>>() {
            @Override
            public List<Glucose> call() {
                return m_egvTable.readEGVRecords(startTime, endTime, timeType);
            }
        }));
    }

    @Override
    public List<Glucose> readEGVRecordsWithSequenceNumber(final SystemTime startTime, final SystemTime endTime, final TransmitterId transmitterId, final int limit) {
        return deNullifyList(doInTransaction(new Callable<List<Glucose>>() {
            @Override
            public List<Glucose> call() {
                return m_egvTable.readEGVRecordsWithSequenceNumber(startTime, endTime, transmitterId, limit);
            }
        }));
    }

    @Override
    public List<Follower> readFollowerRecords() {
        return deNullifyList(doInTransaction(new Callable<List<Follower>>() {
            @Override
            public List<Follower> call() {
                return m_followerTable.readFollowerRecords();
            }
        }));
    }

    /**
     * A failure, including a recordClass that getTable does not cover, returns Integer.MIN_VALUE
     * after the one-second retry.
     */
    @Override
    public int readHighestRecordID(final Class recordClass) {
        Integer id = doInTransaction(new Callable<Integer>() {
            @Override
            public Integer call() {
                return getTable(recordClass).readHighestRecordID();
            }
        });
        return id == null ? Integer.MIN_VALUE : id;
    }

    /**
     * Any null result, whether from a failed transaction or from the table, becomes an empty
     * string.
     */
    @Override
    public String readKeyValue(final String key) {
        String value = doInTransaction(new Callable<String>() {
            @Override
            public String call() {
                return m_keyValueTable.readKeyValue(key);
            }
        });
        return value == null ? "" : value;
    }

    /**
     * Returns null on failure rather than a default, like the other readLatest methods.
     */
    @Override
    public BluetoothDeviceRecord readLatestBluetoothDeviceRecord() {
        return doInTransaction(new Callable<BluetoothDeviceRecord>() {
            @Override
            public BluetoothDeviceRecord call() {
                return m_bluetoothDeviceTable.readLatestBluetoothDeviceRecord();
            }
        });
    }

    @Override
    public CalBounds readLatestCalBoundsRecord() {
        return doInTransaction(new Callable<CalBounds>() {
            @Override
            public CalBounds call() {
                return m_calBoundsTable.readLatestCalBoundsRecord();
            }
        });
    }

    @Override
    public Glucose readLatestEGVRecord() {
        return doInTransaction(new Callable<Glucose>() {
            @Override
            public Glucose call() {
                return m_egvTable.readLatestEGVRecord();
            }
        });
    }

    @Override
    public Meter readLatestMeterRecord() {
        return doInTransaction(new Callable<Meter>() {
            @Override
            public Meter call() {
                return m_meterTable.readLatestMeterRecord();
            }
        });
    }

    @Override
    public TransmitterInfo readLatestTransmitterInfoRecord() {
        return doInTransaction(new Callable<TransmitterInfo>() {
            @Override
            public TransmitterInfo call() {
                return m_transmitterInfoTable.readLatestTransmitterInfoRecord();
            }
        });
    }

    /**
     * Fails the same way as readHighestRecordID, returning Integer.MIN_VALUE.
     */
    @Override
    public int readLowestRecordID(final Class recordClass) {
        Integer id = doInTransaction(new Callable<Integer>() {
            @Override
            public Integer call() {
                return getTable(recordClass).readLowestRecordID();
            }
        });
        return id == null ? Integer.MIN_VALUE : id;
    }

    @Override
    public List<Meter> readMeterRecords(final SystemTime startTime, final SystemTime endTime, final MeterTimeType timeType) {
        return deNullifyList(doInTransaction(new Callable<List<Meter>>() {
            @Override
            public List<Meter> call() {
                return m_meterTable.readMeterRecords(startTime, endTime, timeType);
            }
        }));
    }

    @Override
    public List<CgmCommand> readPendingCalibrationCommands() {
        return deNullifyList(doInTransaction(new Callable<List<CgmCommand>>() {
            @Override
            public List<CgmCommand> call() {
                return m_commandQueueTable.readPendingCalibrationCommands();
            }
        }));
    }

    @Override
    public List<CgmCommand> readPendingStartStopCommands() {
        return deNullifyList(doInTransaction(new Callable<List<CgmCommand>>() {
            @Override
            public List<CgmCommand> call() {
                return m_commandQueueTable.readPendingStartStopCommands();
            }
        }));
    }

    /**
     * The element type depends on recordClass through getTable; the raw List carries that table's
     * records with no type check.
     */
    @Override
    public List readRecordsByID(final Class recordClass, final int startRecordID, final int stopRecordID) {
        return deNullifyList(doInTransaction(new Callable<List>() {
            @Override
            public List call() {
                return getTable(recordClass).readRecordsByID(startRecordID, stopRecordID);
            }
        }));
    }

    @Override
    public List<SensorSession> readSensorSessionRecords(final SystemTime startTime, final SystemTime endTime, final SessionTimeType timeType) {
        return deNullifyList(doInTransaction(new Callable<List<SensorSession>>() {
            @Override
            public List<SensorSession> call() {
                return m_sensorSessionTable.readSensorSessionRecords(startTime, endTime, timeType);
            }
        }));
    }

    @Override
    public List<TechSupportLogRecord> readTechSupportLogRecords(final SystemTime startTime, final SystemTime endTime) {
        return deNullifyList(doInTransaction(new Callable<List<TechSupportLogRecord>>() {
            @Override
            public List<TechSupportLogRecord> call() {
                return m_techSupportLogTable.readTechSupportLogRecords(startTime, endTime);
            }
        }));
    }

    @Override
    public UserAlertProperties readUserAlertRecord(final AlertKind alertKind) {
        return doInTransaction(new Callable<UserAlertProperties>() {
            @Override
            public UserAlertProperties call() {
                return m_userAlertTable.readUserAlertRecord(alertKind);
            }
        });
    }

    /**
     * Catching IllegalStateException inside the Callable keeps it away from call, so a corrupt
     * alert table is neither retried nor treated as fatal: the alert handler runs and default
     * settings are returned. Other RuntimeExceptions still take the retry path and can produce
     * null.
     */
    @Override
    public AlertSettings readUserAlertRecords() {
        return doInTransaction(new Callable<AlertSettings>() {
            @Override
            public AlertSettings call() {
                AlertSettings alertSettings;
                try {
                    alertSettings = m_userAlertTable.readUserAlertRecords();
                } catch (IllegalStateException e) {
                    // getClass() here is the anonymous Callable, not this component, so the log
                    // tag differs from the one logDatabaseException uses.
                    AppLog.e(getClass().getSimpleName(), e.getMessage());
                    if (m_onAlertSettingsDataCorruptionError != null) {
                        m_onAlertSettingsDataCorruptionError.run();
                    }
                    alertSettings = AlertSettings.getDefaultAlertSettings();
                }
                return alertSettings;
            }
        });
    }

    @Override
    public List<UserEvent> readUserEventRecords(final SystemTime startTime, final SystemTime endTime, final UserEventTimeType timeType) {
        return deNullifyList(doInTransaction(new Callable<List<UserEvent>>() {
            @Override
            public List<UserEvent> call() {
                return m_userEventTable.readUserEventRecords(startTime, endTime, timeType);
            }
        }));
    }

    /**
     * The invalid statement fails on both attempts. A call takes about a second, writes two dumps
     * in debug mode, runs the fatal handler if one is set, and then returns normally.
     */
    @Override
    public void realDatabaseCorruptionError() {
        doInTransaction(new Callable<Object>() {
            @Override
            public Object call() {
                // Deliberately runs invalid SQL so the database error handling path is triggered.
                theDatabase.rawExecSQL("This is a completely invalid SQL statement that will" +
                        "almost certainly throw an SQL exception");
                return null;
            }
        });
    }

    /**
     * Replaces any earlier handler; passing null turns the callback off.
     */
    @Override
    public void setAlertSettingsDatabaseCorruptionHandler(Runnable onCorruptedAlertSettings) {
        m_onAlertSettingsDataCorruptionError = onCorruptedAlertSettings;
    }

    /**
     * doInTransaction reads this only after a retry has failed, so the handler in place at that
     * moment is the one that runs.
     */
    @Override
    public void setFatalDatabaseCorruptionHandler(Runnable onCorruption) {
        m_onFatalDataCorruptionError = onCorruption;
    }

    @Override
    public void setFollowers(final List<Follower> followers) {
        doInTransaction(new Callable<Void>() {
            @Override
            public Void call() {
                m_followerTable.setFollowers(followers);
                return null;
            }
        });
    }

    /**
     * Erases every table the same way eraseAndResetState does, outside any transaction, then
     * closes the shared handle; an exception during the erase skips the close.
     */
    @Override
    public void teardown() {
        eraseAndResetState();
        theDatabase.close();
    }

    @Override
    public void updateAlertStateRecord(final AlertStateRecord alert) {
        doInTransaction(new Callable<Void>() {
            @Override
            public Void call() {
                m_alertStateTable.updateAlertStateRecord(alert);
                return null;
            }
        });
    }

    @Override
    public void updateUserAlertRecord(final UserAlertProperties userAlertProperties) {
        doInTransaction(new Callable<Void>() {
            @Override
            public Void call() {
                m_userAlertTable.updateUserAlertRecord(userAlertProperties);
                return null;
            }
        });
    }
}
