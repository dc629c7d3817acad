/*
 * Keeps a CGM's calibration and display state between transmitter connections, and turns each
 * connection's results into stored records, alerts and data events. The mediator calls back with
 * each connection's outcome. receiveConnectionCompleteData writes readings, calibration bounds and
 * command results to the repository, updates the calibration state from the newest reading,
 * rebuilds the display glucose and only then derives alerts from it. App requests such as
 * calibrate, startSensor and stopSensor write pending commands, which getConnection hands to the
 * next connection. The calibration and display state live in two shared fields that the
 * synchronized methods replace under the object's lock, while listeners sit in copy-on-write
 * lists.
 */
package com.fendaria.cgm.calibration;

import com.fendaria.cgm.cgmp.CgmProvider;
import com.fendaria.cgm.cgmp.EvCgmAlertSettingsUpdate;
import com.fendaria.cgm.cgmp.EvCgmAlertUpdate;
import com.fendaria.cgm.cgmp.EvCgmDataUpdate;
import com.fendaria.cgm.logging.AppLog;
import com.fendaria.cgm.model.AlertInstanceInformation;
import com.fendaria.cgm.model.AlertSettings;
import com.fendaria.cgm.model.BluetoothDeviceRecord;
import com.fendaria.cgm.model.CalBounds;
import com.fendaria.cgm.model.CgmCommand;
import com.fendaria.cgm.model.CgmData;
import com.fendaria.cgm.model.DisplayGlucose;
import com.fendaria.cgm.model.Glucose;
import com.fendaria.cgm.model.Meter;
import com.fendaria.cgm.model.SensorSession;
import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.model.TransmitterInfo;
import com.fendaria.cgm.model.UserAlertProperties;
import com.fendaria.cgm.model.UserEvent;
import com.fendaria.cgm.model.enums.AlertKind;
import com.fendaria.cgm.model.enums.AlgorithmState;
import com.fendaria.cgm.model.enums.BluetoothRadioState;
import com.fendaria.cgm.model.enums.EGVDisplayState;
import com.fendaria.cgm.model.enums.MeterEntryType;
import com.fendaria.cgm.model.enums.SessionLogType;
import com.fendaria.cgm.model.enums.SpecialGlucoseValues;
import com.fendaria.cgm.model.enums.TrendArrow;
import com.fendaria.cgm.settings.CgmRepository;
import com.fendaria.cgm.settings.SettingsStore;
import com.fendaria.cgm.time.IntervalSource;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.time.TransmitterSyncTime;
import com.fendaria.cgm.time.TransmitterTime;
import com.fendaria.cgm.tx.mediator.BackfillCriteria;
import com.fendaria.cgm.tx.mediator.CalibrationResponse;
import com.fendaria.cgm.tx.mediator.CgmCommandResponses;
import com.fendaria.cgm.tx.mediator.CommunicationCallback;
import com.fendaria.cgm.tx.mediator.ConnectCriteria;
import com.fendaria.cgm.tx.mediator.ConnectionCriteriaProvider;
import com.fendaria.cgm.tx.mediator.EvConnectionError;
import com.fendaria.cgm.tx.mediator.EvConnectionSuccess;
import com.fendaria.cgm.tx.mediator.StartSessionResponse;
import com.fendaria.cgm.tx.mediator.StopSessionResponse;
import com.fendaria.cgm.tx.mediator.TransmitterMediator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The CGM core. It takes each transmitter connection's results from the mediator, stores them,
 * keeps the display's calibration state and current glucose, turns readings into alert
 * information and tells its listeners. Meter values, sensor starts and stops are queued as
 * commands for the next connection.
 */
final class CalibrationManager implements CgmProvider, CommunicationCallback, ConnectionCriteriaProvider
{
    private static final String TAG = "CalibrationManager";
    /**
     * How far back a connection fills gaps in the stored readings.
     */
    private static final long MAX_BACKFILL_SECONDS = TimeUnit.HOURS.toSeconds(3);

    /**
     * Holds all persisted state: readings, sessions, commands, transmitter and device records,
     * alert settings and key values. Apart from the two state fields below, every read here goes
     * back to it.
     */
    private final CgmRepository m_repository;
    private final TransmitterMediator m_mediator;
    private final IntervalSource m_intervalSource;
    /**
     * Copy-on-write lists let a listener register or unregister while an event is being fired,
     * because each loop iterates over a snapshot.
     */
    private final List<CgmDataUpdateCallback> m_dataCallbacks = new CopyOnWriteArrayList<>();
    private final List<CgmAlertUpdateCallback> m_alertCallbacks = new CopyOnWriteArrayList<>();
    private final List<CgmAlertSettingsUpdateCallback> m_alertSettingsCallbacks = new CopyOnWriteArrayList<>();

    /**
     * Holds the local algorithm state, glucose value, trend arrow and calibration bounds. Each
     * change here assigns a new CalibrationResult, and createDisplayGlucose reads it, so it must
     * be updated before the display is rebuilt.
     */
    private CalibrationResult m_calibrationState;
    /**
     * Returned by getCurrentDisplayGlucoseRecord and read by getAlerts. It is reassigned after
     * every change to calibration, sensor, transmitter or Bluetooth state.
     */
    private DisplayGlucose m_displayGlucose;

    CalibrationManager(CgmRepository repository, TransmitterMediator mediator, IntervalSource intervalSource)
    {
        m_repository = repository;
        m_mediator = mediator;
        m_intervalSource = intervalSource;

        // Bounds come from the latest stored record, so a restart keeps the session's factory
        // bounds; with none stored, the defaults are used.
        CalBounds calBounds = m_repository.getLatestCalBoundsRecord();
        // The state starts with no algorithm state, the out-of-calibration special value and no
        // trend until a reading is applied.
        m_calibrationState = new CalibrationResult(AlgorithmState.None, SpecialGlucoseValues.SensorOutOfCal.getValue(),
                TrendArrow.NotComputable, calBounds != null ? calBounds : CalBounds.getDefault());
        Glucose latest = m_repository.getLatestGlucoseRecord();
        // setCalibrationState builds on the current state object, which is why the placeholder
        // above must exist first. The stored latest reading then restores its algorithm state,
        // value and arrow.
        if (latest != null) { setCalibrationState(latest); }
        // Built only after the calibration state is set, because createDisplayGlucose reads it.
        m_displayGlucose = createDisplayGlucose();

        // Registration comes last, so no callback can reach the object before both state fields
        // hold values.
        m_mediator.registerCommunicationCallback(this);
        m_mediator.setConnectionCriteriaProvider(this);
        m_intervalSource.registerIntervalListener(this);
    }

    // ---------------------------------------------------------------------------------------------
    // Display state

    private static EGVDisplayState getDisplayState(AlgorithmState state)
    {
        // Two families of algorithm states, plain and CalState_ prefixed, map onto the same
        // display states. Any state not listed, including None, gives EGVDisplayState.None, for
        // which getCalibrationAlert returns no alert.
        switch (state)
        {
            case SensorWarmup:
            case CalState_Start:
            case CalState_StartUp:
                return EGVDisplayState.StartUpPeriod;
            case FirstOfTwoBGsNeeded:
            case CalState_FirstOfTwoCalibrationsNeeded:
                return EGVDisplayState.DualBloodDrop;
            case SecondOfTwoBGsNeeded:
            case CalState_SecondOfTwoCalibrationsNeeded:
                return EGVDisplayState.OneOfTwoDrops;
            case InCalibration:
            case CalState_InCalTransmitter:
            case CalState_InCalDisplay:
                return EGVDisplayState.EGVAvailable;
            case CalibrationRequest:
            case OutlierCalibrationRequest:
                return EGVDisplayState.FingerStickRequest;
            case CalibrationError0:
            case CalState_LowWedgeTransmitter:
            case CalState_LowWedgeDisplay:
                return EGVDisplayState.SensorLowWedgeError;
            case CalibrationError1:
            case CalState_HighWedgeTransmitter:
            case CalState_HighWedgeDisplay:
                return EGVDisplayState.SensorHighWedgeError;
            case CalibrationLinearityFitFailure:
            case OutOfCalDueToOutlier:
            case CalState_LinearityFitTransmitter:
            case CalState_LinearityFitDisplay:
            case CalState_OutOfCalDueToOutlierTransmitter:
                return EGVDisplayState.OutOfCal;
            case SensorFailedDueToCountsAberration:
                return EGVDisplayState.CountsAberration;
            case SensorFailedDueToResidualAberration:
            case TemporarySensorFailure:
                return EGVDisplayState.AberrationDetected;
            case SessionFailedDueToTransmitterError:
                return EGVDisplayState.TransmitterFailed;
            case SessionStopped:
            case SessionExpired:
            case SessionFailedDueToUnrecoverableError:
            case CalState_SessionNotInProgress:
                return EGVDisplayState.SensorRemoved;
            default:
                return EGVDisplayState.None;
        }
    }

    private void setCalibrationState(Glucose glucose)
    {
        // Keeps the current calibration bounds and takes the algorithm state, glucose value and
        // trend arrow from the reading.
        m_calibrationState = new CalibrationResult(m_calibrationState, glucose.getAlgorithmState(),
                glucose.getGlucoseValue(), glucose.getTrendArrow());
    }

    /**
     * A new transmitter ID shows pairing until its first reading; otherwise the display follows
     * the calibration state, and a sensor stopped on the display shows as removed.
     */
    private DisplayGlucose createDisplayGlucose()
    {
        // While the stored transmitter ID is still the default one, the display asks for a new
        // transmitter, stamped with the transmitter record's system time.
        TransmitterInfo transmitterInfo = getTransmitterInfo();
        if (transmitterInfo.getTransmitterId().equals(TransmitterId.GetDefaultId()))
        { return new DisplayGlucose(EGVDisplayState.PairNewTransmitter, transmitterInfo.getSystemTime()); }

        Glucose latest = m_repository.getLatestGlucoseRecord();
        // Pairing shows when there is no reading, when the newest reading belongs to another
        // transmitter, or when it is older than the transmitter record. For example, a transmitter
        // recorded at 1000 s with a latest reading at 900 s shows pairing until a newer reading
        // arrives.
        if (latest == null || !latest.getTransmitterID().equals(transmitterInfo.getTransmitterId())
                || latest.getSystemTimeStamp().getTimeInSeconds() < transmitterInfo.getSystemTime().getTimeInSeconds())
        { return new DisplayGlucose(EGVDisplayState.TransmitterPairing, transmitterInfo.getSystemTime()); }

        SensorSession session = m_repository.getLatestSessionRecord();
        EGVDisplayState displayState = getDisplayState(m_calibrationState.getLocalAlgorithmState());
        // A stopped-session record at or after the newest reading overrides the algorithm state. A
        // stop at 5100 s after a reading at 5000 s shows SensorRemoved, while a later reading at
        // 5200 s lets the algorithm state show again.
        if (session != null && session.getSessionSignature() == SensorSession.SessionStoppedSignature
                && session.getSystemTimeStamp().getTimeInSeconds() >= latest.getSystemTimeStamp().getTimeInSeconds())
        { displayState = EGVDisplayState.SensorRemoved; }

        // The insertion time is Unknown when no session runs, as getSensorInsertionTime shows.
        return new DisplayGlucose(m_calibrationState.getLocalEgv(), m_calibrationState.getLocalTrendArrow(),
                displayState, getSensorInsertionTime());
    }

    // ---------------------------------------------------------------------------------------------
    // Alerts

    private static boolean isRaised(UserAlertProperties properties, boolean isPastThreshold)
    {
        // A disabled alert never fires, however far past its threshold the value is.
        return properties.isEnabled() && isPastThreshold;
    }

    /**
     * The user alerts that a reading raises, by the user's settings, or the kinds that clear
     * them. Only a reading the display shows raises glucose alerts.
     */
    private List<AlertInstanceInformation> getAlerts(Glucose glucose)
    {
        List<AlertInstanceInformation> alerts = new ArrayList<>();
        // Every alert list begins with PacketReceived, so even a reading the display cannot show
        // still reports that a packet arrived.
        alerts.add(new AlertInstanceInformation(AlertKind.PacketReceived));

        EGVDisplayState displayState = m_displayGlucose.getDisplayState();
        // For EGVAvailable the calibration alert is NoCalibrationNeeded; display states without a
        // mapping add nothing here.
        AlertKind calibrationAlert = getCalibrationAlert(displayState);
        if (calibrationAlert != null) { alerts.add(new AlertInstanceInformation(calibrationAlert)); }
        // A reading is judged against glucose thresholds only when the display shows a value. In
        // every other display state the list stops after the packet and calibration alerts.
        if (displayState != EGVDisplayState.EGVAvailable) { return alerts; }

        alerts.add(new AlertInstanceInformation(AlertKind.NormalWedge));
        // Thresholds are compared with the displayed value, not the reading itself, so getAlerts
        // must run after m_displayGlucose is rebuilt.
        int egv = m_displayGlucose.getEgv();
        TrendArrow arrow = m_displayGlucose.getTrendArrow();
        AlertSettings settings = m_repository.getAlertSettings();
        // Limits are inclusive and independent. With urgent low at 55 and low at 70, a value of 60
        // raises only the low alert, while 50 raises both urgent low and low.
        boolean isUrgentLow = isRaised(settings.getUrgentLow(), egv <= settings.getUrgentLow().getThreshold());
        boolean isLow = isRaised(settings.getUserLow(), egv <= settings.getUserLow().getThreshold());
        boolean isHigh = isRaised(settings.getUserHigh(), egv >= settings.getUserHigh().getThreshold());
        if (isUrgentLow) { alerts.add(AlertInstanceInformation.createGlucoseAlert(AlertKind.UrgentLowGlucose, egv, arrow)); }
        if (isLow) { alerts.add(AlertInstanceInformation.createGlucoseAlert(AlertKind.UserSelectLowGlucose, egv, arrow)); }
        if (isHigh) { alerts.add(AlertInstanceInformation.createGlucoseAlert(AlertKind.UserSelectHighGlucose, egv, arrow)); }
        // NormalGlucose is added only when none of the three glucose alerts was raised.
        if (!isUrgentLow && !isLow && !isHigh) { alerts.add(new AlertInstanceInformation(AlertKind.NormalGlucose)); }

        double rate = glucose.getTrendRate();
        // Without a computable trend no rate alert is added at all, not even RateFlat.
        if (arrow == TrendArrow.NotComputable) { return alerts; }
        // Rise is checked before fall, and the fall threshold is a positive size compared against
        // a negative rate. With both thresholds at 2, a rate of 2.5 raises RateUpAlarm, -2.5
        // raises RateDownAlarm and 1.0 gives RateFlat.
        if (isRaised(settings.getRiseRate(), rate >= settings.getRiseRate().getThreshold()))
        { alerts.add(AlertInstanceInformation.createGlucoseAlert(AlertKind.RateUpAlarm, egv, arrow)); }
        else if (isRaised(settings.getFallRate(), rate <= -settings.getFallRate().getThreshold()))
        { alerts.add(AlertInstanceInformation.createGlucoseAlert(AlertKind.RateDownAlarm, egv, arrow)); }
        else
        { alerts.add(new AlertInstanceInformation(AlertKind.RateFlat)); }
        return alerts;
    }

    private static AlertKind getCalibrationAlert(EGVDisplayState displayState)
    {
        // States without a case here, such as StartUpPeriod, SensorRemoved and None, return null
        // and add no calibration alert.
        switch (displayState)
        {
            case DualBloodDrop: return AlertKind.DualBloodDrop;
            case OneOfTwoDrops: return AlertKind.OneOfTwoDrops;
            case FingerStickRequest: return AlertKind.FingerStickRequest;
            case SensorHighWedgeError: return AlertKind.SensorHighWedgeError;
            case SensorLowWedgeError: return AlertKind.SensorLowWedgeError;
            case OutOfCal: return AlertKind.CalibrationRequired;
            case CountsAberration:
            case AberrationDetected: return AlertKind.SensorFailed;
            case TransmitterFailed: return AlertKind.TransmitterFailed;
            case EGVAvailable: return AlertKind.NoCalibrationNeeded;
            default: return null;
        }
    }

    private void fireAlerts(List<AlertInstanceInformation> alerts)
    {
        // All alerts from one event go to each listener as a single list update.
        EvCgmAlertUpdate update = EvCgmAlertUpdate.createAlertList(alerts);
        for (CgmAlertUpdateCallback callback : m_alertCallbacks) { callback.evAlertData(update); }
    }

    private void fireAlert(AlertKind alertKind)
    {
        // Wraps one alert kind for events that raise a single alert, such as Bluetooth, permission
        // or battery changes.
        List<AlertInstanceInformation> alerts = new ArrayList<>();
        alerts.add(new AlertInstanceInformation(alertKind));
        fireAlerts(alerts);
    }

    private void fireData()
    {
        // Created without arguments and sent to each data listener after a change to stored or
        // displayed data.
        EvCgmDataUpdate update = new EvCgmDataUpdate();
        for (CgmDataUpdateCallback callback : m_dataCallbacks) { callback.evCgmData(update); }
    }

    // ---------------------------------------------------------------------------------------------
    // Connection results

    private void completeCommands(TransmitterId transmitterId, TransmitterSyncTime syncTime, CgmCommandResponses responses)
    {
        // A connection without command responses leaves every command record as it was.
        if (responses == null) { return; }
        // Each request sent on the connection is matched to its response. A missing or incomplete
        // response, or an unhandled command type, reaches continue and writes no completed record,
        // so this code does not mark that command as sent.
        for (CgmCommand command : responses.getCommandRequests())
        {
            switch (command.getCommandType())
            {
                case Calibrate:
                {
                    // A calibration answer is only logged here; the meter record was already
                    // stored when calibrate took the value.
                    CalibrationResponse response = responses.getCalibration(command);
                    if (response == null || !response.isRequestComplete()) { continue; }
                    AppLog.i(TAG, "Calibration " + command.getBg() + " answered " + response.getMeterEntryType());
                    break;
                }
                case StartSensor:
                {
                    StartSessionResponse response = responses.getStartSession(command);
                    if (response == null || !response.isRequestComplete()) { continue; }
                    // A confirmed start writes a session record whose start is the command's
                    // timestamp converted through the connection's sync time.
                    m_repository.writeSessionRecord(new SensorSession(transmitterId, syncTime,
                            TransmitterSyncTime.convertTransmitterTime(syncTime, command.getTimestamp()),
                            response.getStartSessionResponseCode()));
                    break;
                }
                case StopSensor:
                {
                    StopSessionResponse response = responses.getStopSession(command);
                    if (response == null || !response.isRequestComplete()) { continue; }
                    // A confirmed stop writes a session record at the stop time the transmitter
                    // reported, converted to system time through the sync time.
                    m_repository.writeSessionRecord(new SensorSession(transmitterId,
                            TransmitterSyncTime.convertSystemTime(syncTime, response.getSensorStopTime()),
                            response.getStopSessionResponseCode()));
                    break;
                }
                default:
                    continue;
            }
            // Reached only through a break, so only commands with a complete response are recorded
            // as sent to the transmitter.
            m_repository.writeCommand(CgmCommand.createCompletedCommand(command, CgmCommand.CommandState.SentToTransmitter));
        }
    }

    @Override
    public synchronized void receiveConnectionCompleteData(TransmitterTime transmitterTxTimeData, TransmitterSyncTime transmitterSyncTimeData,
                                                           Glucose latestGlucoseData, CalBounds currentSessionFactoryCalibrationData,
                                                           CgmCommandResponses commandResponses, List<Glucose> glucoseRecords,
                                                           boolean didReceiveLatestGlucose)
    {
        // New factory calibration bounds are stored and swapped into the state, while its
        // algorithm state, value and arrow stay the same.
        if (currentSessionFactoryCalibrationData != null)
        {
            m_repository.writeCalBoundsRecord(currentSessionFactoryCalibrationData);
            m_calibrationState = new CalibrationResult(m_calibrationState.getLocalAlgorithmState(), m_calibrationState.getLocalEgv(),
                    m_calibrationState.getLocalTrendArrow(), currentSessionFactoryCalibrationData);
        }
        // Command results are recorded before readings, against the currently stored transmitter
        // ID.
        completeCommands(getTransmitterInfo().getTransmitterId(), transmitterSyncTimeData, commandResponses);

        // Backfilled readings and the latest reading are written in one call. The copy leaves the
        // caller's list unchanged, and glucoseRecords must not be null because the copy
        // constructor reads it.
        List<Glucose> received = new ArrayList<>(glucoseRecords);
        if (didReceiveLatestGlucose && latestGlucoseData != null) { received.add(latestGlucoseData); }
        m_repository.writeGlucoseRecords(received);

        // Only a newly received latest reading moves the calibration state and the last-EGV
        // timestamp, which is stored in system seconds.
        if (didReceiveLatestGlucose && latestGlucoseData != null)
        {
            setCalibrationState(latestGlucoseData);
            m_repository.getKeyValues().setLastEgvTimeStamp(latestGlucoseData.getSystemTimeStamp().getTimeInSeconds());
        }
        // The display is rebuilt on every connection, even without a new reading, because session
        // records written above can change it. It must come before getAlerts, which reads it.
        m_displayGlucose = createDisplayGlucose();
        // Alerts fire only for a new latest reading, so a backfill-only connection raises none;
        // data listeners are told in every case.
        if (didReceiveLatestGlucose && latestGlucoseData != null) { fireAlerts(getAlerts(latestGlucoseData)); }
        fireData();
    }

    @Override
    public void evConnectionSuccess(EvConnectionSuccess connectionSuccess)
    {
        // Transmitter and device records are stored only when the connection supplied both.
        if (connectionSuccess.getTransmitterInfo() != null && connectionSuccess.getDeviceRecord() != null)
        { m_repository.writeTransmitter(connectionSuccess.getTransmitterInfo(), connectionSuccess.getDeviceRecord()); }
        // The latest reading counts as received whenever the connection returned one, and the
        // backfill list becomes the stored gap readings.
        receiveConnectionCompleteData(connectionSuccess.getSessionSignature(), connectionSuccess.getTransmitterSyncTime(),
                connectionSuccess.getGlucose(), connectionSuccess.getCalBounds(), connectionSuccess.getCommandResponses(),
                connectionSuccess.getBackfillGlucose(), connectionSuccess.getGlucose() != null);
        // The low-battery alert fires after the connection's data and alerts have gone out.
        if (connectionSuccess.isTransmitterLowBattery()) { fireAlert(AlertKind.TransmitterLowBattery); }
    }

    @Override
    public void evConnectionError(EvConnectionError connectionError)
    {
        // Every error is logged, but only an unrecoverable transmitter error reaches the listeners
        // as an alert.
        AppLog.w(TAG, "Connection error " + connectionError);
        if (connectionError.isTransmitterUnrecoverableError()) { fireAlert(AlertKind.TransmitterFailed); }
    }

    @Override
    public void evIncompatibleTransmitter(TransmitterId connectedTransmitterId, String discoveryDevice)
    {
        // The connected ID and device name are not used; every incompatible transmitter raises the
        // same alert.
        fireAlert(AlertKind.TransmitterCompatibility);
    }

    @Override
    public synchronized void evBluetoothRadioChange(BluetoothRadioState btState)
    {
        // Any radio state other than Off counts as on, and it rebuilds the display from stored
        // state in place of the Bluetooth-off record.
        boolean isOff = btState == BluetoothRadioState.Off;
        m_displayGlucose = isOff ? DisplayGlucose.createDisplayGlucoseForBluetoothOff() : createDisplayGlucose();
        fireAlert(isOff ? AlertKind.BluetoothRadioOff : AlertKind.BluetoothRadioOn);
        fireData();
    }

    @Override
    public void evCoarseLocationPermission(boolean isEnabled)
    {
        fireAlert(isEnabled ? AlertKind.CoarseLocationPermissionOn : AlertKind.CoarseLocationPermissionOff);
    }

    /**
     * Raises the no-data alert once no reading has come for its threshold in minutes.
     */
    @Override
    public synchronized void evInterval()
    {
        Glucose latest = m_repository.getLatestGlucoseRecord();
        UserAlertProperties noData = m_repository.getAlertSettings().getNoData();
        // The check is skipped when no reading was ever stored, when the no-data alert is off, or
        // when no transmitter has been set.
        if (latest != null && noData.isEnabled() && !getTransmitterInfo().getTransmitterId().equals(TransmitterId.GetDefaultId()))
        {
            long secondsSinceReading = SystemTime.getCurrentSystemTime().getTimeInSeconds() - latest.getSystemTimeStamp().getTimeInSeconds();
            // The threshold is in minutes. At 20 minutes the limit is 1200 s, so a last reading
            // 1250 s old fires OutOfRange, and it fires again on each later interval while the
            // condition holds.
            if (secondsSinceReading >= TimeUnit.MINUTES.toSeconds(noData.getThreshold())) { fireAlert(AlertKind.OutOfRange); }
        }
        // Data listeners are told on every interval, whether or not the alert fired.
        fireData();
    }

    @Override
    public ConnectCriteria getConnection()
    {
        TransmitterInfo transmitterInfo = getTransmitterInfo();
        TransmitterId transmitterId = transmitterInfo.getTransmitterId();
        // Start and stop commands come before calibration commands in the list handed to the
        // connection.
        List<CgmCommand> commands = new ArrayList<>(m_repository.getPendingStartStopCommands());
        commands.addAll(m_repository.getPendingCalibrationCommands());

        SensorSession session = m_repository.getLatestSessionRecord();
        // The session signature doubles as the session's start in transmitter time; with no
        // session or a stopped one, Zero is passed.
        TransmitterTime sessionStart = (session == null || session.getSessionSignature() == SensorSession.SessionStoppedSignature)
                ? TransmitterTime.Zero : new TransmitterTime(session.getSessionSignature());
        // Backfill reaches back at most three hours, 10800 s.
        BackfillCriteria backfillCriteria = BackfillCriteria.create(m_repository, transmitterId, sessionStart, MAX_BACKFILL_SECONDS);

        BluetoothDeviceRecord device = m_repository.getLatestBluetoothDeviceRecord();
        // The stored address and keys are used only when the latest device record belongs to the
        // current transmitter; otherwise the criteria carry null for all four.
        if (device == null || !transmitterId.equals(device.getTransmitterId()))
        { return new ConnectCriteria(transmitterInfo, commands, backfillCriteria, null, null, null, null); }
        return new ConnectCriteria(transmitterInfo, commands, backfillCriteria, device.getDeviceAddress(),
                device.getAppAuthenticationPrimaryKey(), device.getAppAuthenticationSecondaryKey(), device.getAppAuthenticationTimestamp());
    }

    // ---------------------------------------------------------------------------------------------
    // Requests from the app

    @Override
    public void startServices()
    {
        // Only enables the mediator's loop; the callbacks were registered in the constructor.
        m_mediator.enableCommunicationLoop();
    }

    @Override
    public void teardown()
    {
        // Stops the loop first, then removes each registration the constructor made.
        m_mediator.disableCommunicationLoop();
        m_mediator.unsetConnectionCriteriaProvider();
        m_mediator.unregisterCommunicationCallback(this);
        m_intervalSource.unregisterIntervalListener(this);
    }

    @Override
    public void setUserEvent(UserEvent userEvent)
    {
        // Stored directly, with no command for the transmitter.
        m_repository.writeUserEventRecord(userEvent);
        fireData();
    }

    /**
     * The meter value goes to the transmitter with the next connection; until then the state
     * machine decides what the display shows.
     */
    @Override
    public synchronized void calibrate(int meterValue, SystemTime meterTime)
    {
        TransmitterId transmitterId = getTransmitterInfo().getTransmitterId();
        // Read before the new meter is written, so it is the previous calibration; with none, the
        // new meter is passed as both arguments to the state machine.
        Meter lastMeter = getLastCalibration();
        Meter meter = new Meter(meterValue, meterTime, transmitterId, MeterEntryType.UserEntered);
        // The meter record is stored at once, and the pending command carries the same time and
        // value to the next connection through getConnection.
        m_repository.writeCalibrationRecord(meter);
        m_repository.writeCommand(CgmCommand.createCalibrateCommand(meterTime, meterValue, CgmCommand.CommandState.Pending, transmitterId));

        CalibrationResult result = new CalibrationStateMachine(m_calibrationState).runStateMachine(lastMeter != null ? lastMeter : meter, meter);
        // A null result from the state machine keeps the current calibration state.
        if (result != null) { m_calibrationState = result; }
        m_displayGlucose = createDisplayGlucose();

        // Pairs CalibrationValueEntered with the alert for the new display state. If the state
        // machine moved to SecondOfTwoBGsNeeded, for example, OneOfTwoDrops follows.
        List<AlertInstanceInformation> alerts = new ArrayList<>();
        alerts.add(new AlertInstanceInformation(AlertKind.CalibrationValueEntered));
        AlertKind calibrationAlert = getCalibrationAlert(m_displayGlucose.getDisplayState());
        if (calibrationAlert != null) { alerts.add(new AlertInstanceInformation(calibrationAlert)); }
        fireAlerts(alerts);
        fireData();
    }

    @Override
    public synchronized void startSensor(SystemTime startTime)
    {
        // Only a pending start command is written; the session record follows when
        // completeCommands sees the transmitter confirm the start.
        m_repository.writeCommand(CgmCommand.createStartCommand(startTime, CgmCommand.CommandState.Pending, getTransmitterInfo().getTransmitterId()));
        m_calibrationState = new CalibrationResult(m_calibrationState, AlgorithmState.SensorWarmup, SpecialGlucoseValues.SensorOutOfCal.getValue());
        // Set directly rather than through createDisplayGlucose, whose insertion time comes from
        // the latest session record and would not yet show this start.
        m_displayGlucose = new DisplayGlucose(m_calibrationState.getLocalEgv(), TrendArrow.NotComputable,
                EGVDisplayState.StartUpPeriod, startTime);
        fireData();
    }

    @Override
    public synchronized void stopSensor(SystemTime stopTime)
    {
        TransmitterId transmitterId = getTransmitterInfo().getTransmitterId();
        m_repository.writeCommand(CgmCommand.createStopCommand(stopTime, CgmCommand.CommandState.Pending, transmitterId));
        // The stop is recorded locally at once, before the transmitter confirms it;
        // completeCommands later writes a record with the transmitter's own stop time.
        m_repository.writeSessionRecord(new SensorSession(transmitterId, stopTime, SessionLogType.CGMSessionStoppedOnDisplay));
        // SessionStopped maps to SensorRemoved in getDisplayState, unless createDisplayGlucose
        // returns a pairing state first.
        m_calibrationState = new CalibrationResult(m_calibrationState, AlgorithmState.SessionStopped, SpecialGlucoseValues.SensorOutOfCal.getValue());
        m_displayGlucose = createDisplayGlucose();
        fireAlert(AlertKind.SensorRemoved);
        fireData();
    }

    @Override
    public void updateAlertSettings(UserAlertProperties alertProperties)
    {
        // Stored before listeners are told, so a listener that reads the settings back sees the
        // new value.
        m_repository.writeOrUpdateAlertSettingsRecord(alertProperties);
        EvCgmAlertSettingsUpdate update = new EvCgmAlertSettingsUpdate(alertProperties);
        for (CgmAlertSettingsUpdateCallback callback : m_alertSettingsCallbacks) { callback.evAlertSettingsData(update); }
    }

    @Override
    public void resetAlertSettings()
    {
        m_repository.resetAlertSettings();
        // After the reset, each user alert's properties are read back from the repository and sent
        // as a separate update, so listeners get the values as stored after the reset.
        for (UserAlertProperties alertProperties : m_repository.getAlertSettings().getAllUserAlertProperties())
        {
            EvCgmAlertSettingsUpdate update = new EvCgmAlertSettingsUpdate(alertProperties);
            for (CgmAlertSettingsUpdateCallback callback : m_alertSettingsCallbacks) { callback.evAlertSettingsData(update); }
        }
    }

    /**
     * A new transmitter starts without details; its first connection fills them in.
     */
    @Override
    public synchronized void setTransmitterId(TransmitterId transmitterId)
    {
        SystemTime now = SystemTime.getCurrentSystemTime();
        // Both records share one timestamp, which createDisplayGlucose compares with reading
        // times. Any older reading keeps the display in TransmitterPairing until a newer one
        // arrives.
        m_repository.writeTransmitter(new TransmitterInfo.Builder().setTransmitterId(transmitterId).setSystemTime(now).build(),
                new BluetoothDeviceRecord.Builder().setTransmitterId(transmitterId).setRecordSystemTime(now).build());
        m_displayGlucose = createDisplayGlucose();
        fireData();
    }

    // ---------------------------------------------------------------------------------------------
    // Reads

    @Override
    public synchronized DisplayGlucose getCurrentDisplayGlucoseRecord()
    {
        // Synchronized so a caller sees the record last assigned by the synchronized updates.
        return m_displayGlucose;
    }

    @Override
    public boolean hasCompletedSensorWarmUpAtLeastOnce()
    {
        return m_repository.hasCompletedSensorWarmUpAtLeastOnce();
    }

    /**
     * Before any transmitter is set this is a record with the default transmitter ID.
     */
    @Override
    public TransmitterInfo getTransmitterInfo()
    {
        TransmitterInfo transmitterInfo = m_repository.getTransmitterInfo();
        // The fallback holds only the default transmitter ID, which createDisplayGlucose and
        // evInterval treat as no transmitter set.
        return transmitterInfo != null ? transmitterInfo : new TransmitterInfo.Builder().setTransmitterId(TransmitterId.GetDefaultId()).build();
    }

    @Override
    public SettingsStore getKeyValues()
    {
        return m_repository.getKeyValues();
    }

    @Override
    public List<UserEvent> getUserEvents(SystemTime start, SystemTime end)
    {
        return m_repository.getUserEvents(start, end);
    }

    @Override
    public List<Meter> getMetersFromCurrentSession()
    {
        SystemTime insertionTime = getSensorInsertionTime();
        // With no running session there are no session meters, so an empty list is returned
        // without a query.
        if (insertionTime.equals(SystemTime.Unknown)) { return new ArrayList<>(); }
        // Session meters run from the insertion time up to now.
        return m_repository.getCalibrationRecords(insertionTime, SystemTime.getCurrentSystemTime());
    }

    @Override
    public CgmData getCgmDataInInterval(SystemTime startTime, SystemTime endTime)
    {
        return m_repository.getCgmDataInInterval(startTime, endTime);
    }

    /**
     * @return When the current session started, Unknown when no session runs.
     */
    @Override
    public SystemTime getSensorInsertionTime()
    {
        SensorSession session = m_repository.getLatestSessionRecord();
        // A stopped-session record means no session runs, even though a record exists.
        if (session == null || session.getSessionSignature() == SensorSession.SessionStoppedSignature) { return SystemTime.Unknown; }
        // Otherwise the signature, read as a sync time, gives the session start in system time.
        return session.getSessionSignatureAsSyncTime().getSystemTime();
    }

    @Override
    public AlertSettings getAlertSettings()
    {
        return m_repository.getAlertSettings();
    }

    @Override
    public Meter getLastCalibration()
    {
        // Takes the last record of all calibrations up to now, or null when there are none;
        // calibrate reads this before storing a new meter.
        List<Meter> meters = m_repository.getCalibrationRecords(SystemTime.Min, SystemTime.getCurrentSystemTime());
        return meters.isEmpty() ? null : meters.get(meters.size() - 1);
    }

    // ---------------------------------------------------------------------------------------------
    // Listeners

    @Override
    public void registerCgmDataUpdateCallback(CgmDataUpdateCallback callback) { m_dataCallbacks.add(callback); }

    @Override
    public void unregisterCgmDataUpdateCallback(CgmDataUpdateCallback callback) { m_dataCallbacks.remove(callback); }

    @Override
    public void registerCgmAlertUpdateCallback(CgmAlertUpdateCallback callback) { m_alertCallbacks.add(callback); }

    @Override
    public void unregisterCgmAlertUpdateCallback(CgmAlertUpdateCallback callback) { m_alertCallbacks.remove(callback); }

    @Override
    public void registerAlertSettingsUpdateCallback(CgmAlertSettingsUpdateCallback callback) { m_alertSettingsCallbacks.add(callback); }

    @Override
    public void unregisterAlertSettingsUpdateCallback(CgmAlertSettingsUpdateCallback callback) { m_alertSettingsCallbacks.remove(callback); }
}
