/*
 * Stands in for the transmitter link in tests by wrapping a real TransmitterMediator. Loop
 * control, Bluetooth queries, provider changes and teardown pass straight through to that
 * mediator. The simulate methods build connection events from test-supplied data and feed them
 * into the intercept callback, which is also registered on the mediator. simulateConnectionCreate
 * turns the provider's queued commands into sim commands carrying both clock values. A later
 * SimTxConnect carries one raw response per queued command, plus EGV, calibration-bounds, version
 * and backfill data, which are parsed into an EvConnectionSuccess. setTarget must run before any
 * forwarding method, and a provider must be set before any simulate method, because both fields
 * are used without null checks.
 */
package com.fendaria.cgm.test;

import com.fendaria.cgm.appcompatability.webservice.FendariaWebsite;
import com.fendaria.cgm.component_provider.TxInterceptor;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.time.TransmitterSyncTime;
import com.fendaria.cgm.time.TransmitterTime;
import com.fendaria.cgm.model.BluetoothDeviceRecord;
import com.fendaria.cgm.model.CgmCommand;
import com.fendaria.cgm.model.Glucose;
import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.model.TransmitterInfo;
import com.fendaria.cgm.model.enums.AlgorithmState;
import com.fendaria.cgm.test.api.SimCommand;
import com.fendaria.cgm.test.api.SimConnectCreateRequest;
import com.fendaria.cgm.test.api.SimConnectCreateResponse;
import com.fendaria.cgm.test.api.SimTxConnect;
import com.fendaria.cgm.test.api.SimTxConnectError;
import com.fendaria.cgm.test.api.model.database_records.GlucoseRecord;
import com.fendaria.cgm.tx.backfill.CalBoundsFactory;
import com.fendaria.cgm.tx.backfill.CalBoundsResponse;
import com.fendaria.cgm.tx.backfill.CalibrationResponse;
import com.fendaria.cgm.tx.backfill.EgvResponse;
import com.fendaria.cgm.tx.backfill.FirmwareVersionResponse;
import com.fendaria.cgm.tx.backfill.GlucoseFactory;
import com.fendaria.cgm.tx.backfill.SessionLogTypeMapper;
import com.fendaria.cgm.tx.backfill.StartSessionResponse;
import com.fendaria.cgm.tx.backfill.StopSessionResponse;
import com.fendaria.cgm.tx.backfill.TransmitterInfoFactory;
import com.fendaria.cgm.tx.backfill.TransmitterVersionExtendedResponse;
import com.fendaria.cgm.tx.backfill.TransmitterVersionResponse;
import com.fendaria.cgm.tx.mediator.CgmCommandResponses;
import com.fendaria.cgm.tx.mediator.CommandResponsesBuilder;
import com.fendaria.cgm.tx.mediator.CommunicationCallback;
import com.fendaria.cgm.tx.mediator.ConnectCriteria;
import com.fendaria.cgm.tx.mediator.ConnectionCriteriaProvider;
import com.fendaria.cgm.tx.mediator.EvConnectionError;
import com.fendaria.cgm.tx.mediator.EvConnectionSuccess;
import com.fendaria.cgm.tx.mediator.TransmitterMediator;

import java.util.ArrayList;
import java.util.List;

public final class SimulatedCommunicator implements TxInterceptor
{
    /**
     * Filled and emptied only by registerCommunicationCallback and
     * unregisterCommunicationCallback. As an ArrayList it keeps duplicates, and remove drops only
     * the first equal entry.
     */
    ArrayList<CommunicationCallback> m_callbacks = new ArrayList<>();
    /**
     * Package-private. Within this class it is only read by getConnectionErrorCount and reset to
     * zero by enableCommunicationLoop.
     */
    int m_connectionErrorCount = 0;
    private ConnectionCriteriaProvider m_provider;
    private TransmitterMediator m_target;
    /**
     * Package-private and never assigned in this class, so it stays 0 unless other code in the
     * package sets it.
     */
    long m_lastConnectionSuccessTime = 0;

    /**
     * One callback instance, built around this communicator. setTarget registers it on the
     * mediator, and every simulate method calls it directly, so simulated and mediator events
     * arrive at the same object.
     */
    private CommunicationCallback m_interceptCallback = new InterceptCallback(this);

    /**
     * Converts simulated backfill records into Glucose values one for one, keeping their order; an
     * empty list gives an empty list. The algorithm state is mapped by constant name, so a state
     * name with no AlgorithmState match makes valueOf throw IllegalArgumentException.
     */
    private ArrayList<Glucose> createGlucose(ArrayList<GlucoseRecord> recs) {
        ArrayList<Glucose> glucoseList = new ArrayList<>();
        for (GlucoseRecord rec : recs) {
            Glucose glucose = Glucose.createWithTxData(rec.getSequenceNumber(),
                    AlgorithmState.valueOf(rec.getAlgorithmState().name()),
                    rec.getGlucoseValue(),
                    rec.getTrendRate(),
                    new TransmitterSyncTime(new SystemTime(rec.getSystemTimestamp()), new TransmitterTime(rec.getTransmitterTimeStamp())),
                    new TransmitterId(rec.getTransmitterID()),
                    new TransmitterTime(rec.getSessionSignature()),
                    rec.wasBackfilled());
            glucoseList.add(glucose);
        }
        return glucoseList;
    }

    /**
     * Builds the sim form of one queued command with two times: the command's own system timestamp
     * in seconds, and the transmitter time derived for it from the given display/transmitter clock
     * pair. Only start, stop and calibrate commands are handled; any other type throws.
     */
    private SimCommand createSimCommand(TransmitterSyncTime timestamp,
                                        CgmCommand cmd) {
        SimCommand result;
        TransmitterTime transmitterTime = TransmitterSyncTime.convertTransmitterTime(timestamp, cmd.getTimestamp());
        switch (cmd.getCommandType()) {
            case StartSensor:
                result = SimCommand.createStartSensor(cmd.getTimestamp().getTimeInSeconds(), transmitterTime.getTimeInSeconds());
                break;
            case StopSensor:
                result = SimCommand.createStopSensor(cmd.getTimestamp().getTimeInSeconds(), transmitterTime.getTimeInSeconds());
                break;
            case Calibrate:
                result = SimCommand.createCalibrate(cmd.getTimestamp().getTimeInSeconds(), transmitterTime.getTimeInSeconds(), cmd.getBg());
                break;
            default:
                throw new IllegalArgumentException("Unknown command type: " + cmd.getCommandType());
        }
        return result;
    }

    /**
     * Pairs each queued command, in queue order, with the raw response at the same index and
     * parses it with the matching backfill response type. It then stores a completed mediator
     * response for that command. For example, two queued commands with three response arrays fail
     * with expected=2, actual=3 before anything is parsed.
     */
    private CgmCommandResponses getCommandResponses(ConnectCriteria state,
                                                 SimTxConnect connect) {
        TransmitterSyncTime timestamp = new TransmitterSyncTime(new SystemTime(connect.getSystemTime()),
                new TransmitterTime(connect.getTransmitterTime()));
        List<CgmCommand> cmds = state.getCommandQueue();
        byte[][] responses = connect.getCommandResponses();
        if (responses.length != cmds.size()) {
            throw new IllegalArgumentException(
                    "Mismatched simulated command responses to queued commands: " +
                    "expected=" + cmds.size() + ", actual=" + responses.length);
        }

        CommandResponsesBuilder builder = new CommandResponsesBuilder(cmds);
        int count = 0;
        for (CgmCommand cmd : cmds) {
            switch (cmd.getCommandType()) {
                case StartSensor:
                    StartSessionResponse startRsp = new StartSessionResponse(responses[count]);
                    builder.setResponse(com.fendaria.cgm.tx.mediator.StartSessionResponse.createComplete(
                            cmd, timestamp,
                            SessionLogTypeMapper.getStartSessionLogType(startRsp.getApplicationStatusCode()),
                            startRsp.getRawBytes()
                    ));
                    break;
                case StopSensor:
                    StopSessionResponse stopRsp = new StopSessionResponse(responses[count]);
                    builder.setResponse(com.fendaria.cgm.tx.mediator.StopSessionResponse.createComplete(
                            cmd, timestamp, new TransmitterTime(stopRsp.getSensorStopTime()),
                            SessionLogTypeMapper.getStopSessionLogType(stopRsp.getApplicationStatusCode()),
                            stopRsp.getRawBytes()
                    ));
                    break;
                case Calibrate:
                    CalibrationResponse calRsp = new CalibrationResponse(responses[count]);
                    builder.setResponse(com.fendaria.cgm.tx.mediator.CalibrationResponse.createComplete(
                            cmd, timestamp, FendariaWebsite.getMeterEntryType(calRsp.getApplicationStatusCode()),
                            calRsp.getRawBytes()));
                    break;
                // Other command types get no response set, but count still advances below so later
                // commands stay aligned with their response arrays.
                default:
                    break;
            }
            ++count;
        }
        return builder;
    }

    /**
     * Built fresh on each call. Both the record time and the authentication time are the current
     * system time, and the address and key strings are fixed rather than taken from the connect
     * data.
     */
    private BluetoothDeviceRecord getDeviceRecord(ConnectCriteria connectionState) {
        return new BluetoothDeviceRecord.Builder()
                .setRecordSystemTime(SystemTime.getCurrentSystemTime())
                .setTransmitterId(connectionState.getTransmitterId())
                .setDeviceAddress("FF:FF:FF:FF:FF:FF")
                .setAppAuthenticationPrimaryKey("1234567890123456")
                .setAppAuthenticationSecondaryKey("1234567890123456")
                .setAppAuthenticationTimestamp(SystemTime.getCurrentSystemTime())
                .build();
    }

    /**
     * Reads the transmitter id from the provider's current connection, so a provider must already
     * be set.
     */
    private EvConnectionError getEvConnectionError(SimTxConnectError error) {
        ConnectCriteria connectionState = m_provider.getConnection();
        return new EvConnectionError.Builder()
                .setTransmitterId(connectionState.getTransmitterId())
                .setIsTransmitterUnrecoverableError(error.isTransmitterUnrecoverableError())
                .setTransmitterStatusCode(error.getTransmitterStatusCode())
                .createEvConnectionError();
    }

    /**
     * Assembles the full success event from one SimTxConnect. The connect data's
     * display/transmitter clock pair anchors the current EGV, the calibration bounds and the
     * command responses. Transmitter info is parsed from the connect data only when the connection
     * lacks details. Command response parsing throws if the response count differs from the queue
     * size.
     */
    private EvConnectionSuccess getEvConnectionSuccess(SimTxConnect connect) {
        ConnectCriteria connectionState = m_provider.getConnection();
        TransmitterSyncTime displayTimestamp = new TransmitterSyncTime(new SystemTime(connect.getSystemTime()), new TransmitterTime(connect.getTransmitterTime()));
        TransmitterTime signature = new TransmitterTime(connect.getSessionSignature());
        TransmitterInfo txInfo = getTransmitterInfo(connectionState, connect);
        BluetoothDeviceRecord deviceRecord = getDeviceRecord(connectionState);
        EgvResponse egvRsp = new EgvResponse(connect.getEgv());
        CalBoundsResponse calBoundsRsp = new CalBoundsResponse(connect.getCalBounds());
        // Bounds whose first error field is zero are dropped, so CalBoundsFactory receives null in
        // that case instead of a parsed response.
        if (calBoundsRsp.getCalBoundError0() == 0) {
            calBoundsRsp = null;
        }
        CgmCommandResponses commands = getCommandResponses(connectionState, connect);

        return new EvConnectionSuccess.Builder()
                .setTransmitterInfo(txInfo)
                .setDeviceRecord(deviceRecord)
                .setTransmitterSyncTime(displayTimestamp)
                .setSessionSignature(signature)
                .setGlucose(GlucoseFactory.createWithEgvResponse(connectionState.getTransmitterId(),
                        displayTimestamp, signature, egvRsp))
                .setCalBounds(CalBoundsFactory.create(calBoundsRsp, displayTimestamp))
                .setCommandResponses(commands)
                .setIsTransmitterLowBattery(connect.isTransmitterLowBattery())
                .setBackfillGlucose(createGlucose(connect.getBackfilledRecords()))
                .setBackfillMinStartTime(new TransmitterTime(egvRsp.getTransmitterTime()))
                .build();
    }

    /**
     * Returns the connection's existing info when details are available. Otherwise it parses the
     * three version payloads from the connect data and builds new info under the same transmitter
     * id, stamped with the connect clock pair.
     */
    private TransmitterInfo getTransmitterInfo(ConnectCriteria connectionState,
                                               SimTxConnect connect) {
        TransmitterInfo info = connectionState.getTransmitterInfo();
        if (!info.isDetailsAvailable()) {
            TransmitterVersionResponse versionRsp = new TransmitterVersionResponse(connect.getTransmitterVersion());
            TransmitterVersionExtendedResponse extendedVersionRsp = new TransmitterVersionExtendedResponse(connect.getTransmitterVersionExtended());
            FirmwareVersionResponse fwVersionRsp = new FirmwareVersionResponse(connect.getFirmwareVersion());
            info = TransmitterInfoFactory.create(
                    info.getTransmitterId(),
                    new TransmitterSyncTime(new SystemTime(connect.getSystemTime()), new TransmitterTime(connect.getTransmitterTime())),
                    versionRsp, extendedVersionRsp, fwVersionRsp
            );
        }
        return info;
    }

    @Override public void disableCommunicationLoop() {
        m_target.disableCommunicationLoop();
    }

    /**
     * The error count is cleared before the loop is re-enabled, so counting restarts from zero.
     */
    @Override public void enableCommunicationLoop() {
        m_connectionErrorCount = 0;
        m_target.enableCommunicationLoop();
    }

    public int getConnectionErrorCount() {
        return m_connectionErrorCount;
    }

    /**
     * Builds a full success event for each response in the inclusive index range and keeps only
     * its glucose; indexes 2 to 4, for example, give three entries. endIndex one below startIndex
     * yields an empty list, while anything lower makes the capacity negative, which ArrayList
     * rejects. Each event is parsed against the provider's current command queue, so every
     * response must match the queue size.
     */
    public ArrayList<Glucose> getGlucoseList(ArrayList<SimTxConnect> responses,
                                             int startIndex, int endIndex) {
        ArrayList<Glucose> list = new ArrayList<>(endIndex - startIndex + 1);
        for (int i = startIndex; i <= endIndex; ++i) {
            list.add(getEvConnectionSuccess(responses.get(i)).getGlucose());
        }
        return list;
    }

    public long getLastConnectionSuccessTime() {
        return m_lastConnectionSuccessTime;
    }

    @Override public boolean isBluetoothOn() {
        return m_target.isBluetoothOn();
    }

    @Override public boolean isCommunicationLoopEnabled() {
        return m_target.isCommunicationLoopEnabled();
    }

    @Override public void registerCommunicationCallback(CommunicationCallback cb) {
        m_callbacks.add(cb);
    }

    /**
     * The mediator receives the provider first; afterwards both hold the same provider object.
     */
    @Override public void setConnectionCriteriaProvider(ConnectionCriteriaProvider provider) {
        m_target.setConnectionCriteriaProvider(provider);
        m_provider = provider;
    }

    /**
     * Moves the intercept callback from any previous mediator to the new one, so only the current
     * target feeds it.
     */
    @Override public void setTarget(TransmitterMediator mediator) {
        if (m_target != null) m_target.unregisterCommunicationCallback(m_interceptCallback);

        m_target = mediator;
        m_target.registerCommunicationCallback(m_interceptCallback);
    }

    /**
     * Converts the current command queue into sim commands, all using the request's
     * display/transmitter clock pair. That pair is returned in seconds alongside the commands.
     */
    public SimConnectCreateResponse simulateConnectionCreate(SimConnectCreateRequest req) {
        TransmitterSyncTime timestamp = new TransmitterSyncTime(new SystemTime(req.getDisplayTime()), new TransmitterTime(req.getTransmitterTime()));
        ConnectCriteria state = m_provider.getConnection();
        List<CgmCommand> cmds = state.getCommandQueue();
        ArrayList<SimCommand> simCmds = new ArrayList<>();
        for (CgmCommand cmd : cmds) {
            simCmds.add(createSimCommand(timestamp, cmd));
        }
        return new SimConnectCreateResponse(
                timestamp.getSystemTime().getTimeInSeconds(),
                timestamp.getTransmitterTime().getTimeInSeconds(),
                simCmds);
    }

    public void simulateConnectionError(SimTxConnectError error) {
        EvConnectionError event = getEvConnectionError(error);
        m_interceptCallback.evConnectionError(event);
    }

    /**
     * Delivers the success event first and the interval event second.
     */
    public void simulateConnectionSuccess(SimTxConnect connect) {
        EvConnectionSuccess result = getEvConnectionSuccess(connect);
        m_interceptCallback.evConnectionSuccess(result);
        m_interceptCallback.evInterval();
    }

    /**
     * Reports the current connection's transmitter as incompatible, with a fixed reason string.
     */
    public void simulateIncompatibleTransmitter() {
        TransmitterId txId = m_provider.getConnection().getTransmitterId();
        m_interceptCallback.evIncompatibleTransmitter(txId, "FendariaSIM");
    }

    public void simulateInterval() {
        m_interceptCallback.evInterval();
    }

    @Override public void teardown() {
        m_target.teardown();
    }

    @Override public void unregisterCommunicationCallback(CommunicationCallback cb) {
        m_callbacks.remove(cb);
    }

    /**
     * Afterwards the simulate methods cannot run until a new provider is set, because they read
     * m_provider without a null check.
     */
    @Override public void unsetConnectionCriteriaProvider() {
        m_target.unsetConnectionCriteriaProvider();
        m_provider = null;
    }
}
