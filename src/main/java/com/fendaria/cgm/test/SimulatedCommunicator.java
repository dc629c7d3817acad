package com.fendaria.cgm.test;

import android.arch.lifecycle.y;

import com.fendaria.cgm.appcompatability.webservice.FendariaWebsite;
import com.fendaria.cgm.component_provider.TxInterceptor;
import com.fendaria.cgm.time.DisplayTimestamp;
import com.fendaria.cgm.time.Duration;
import com.fendaria.cgm.time.SystemTime;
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
import com.fendaria.cgm.tx.backfill.CalBoundsResponse;
import com.fendaria.cgm.tx.backfill.CalibrationResponse;
import com.fendaria.cgm.tx.backfill.EgvResponse;
import com.fendaria.cgm.tx.backfill.FirmwareVersionResponse;
import com.fendaria.cgm.tx.backfill.StartSessionResponse;
import com.fendaria.cgm.tx.backfill.StopSessionResponse;
import com.fendaria.cgm.tx.backfill.TransmitterVersionExtendedResponse;
import com.fendaria.cgm.tx.backfill.TransmitterVersionResponse;
import com.fendaria.cgm.tx.mediator.CalibrationResponseFactory;
import com.fendaria.cgm.tx.mediator.CommandResponses;
import com.fendaria.cgm.tx.mediator.CommandResponsesBuilder;
import com.fendaria.cgm.tx.mediator.CommunicationCallback;
import com.fendaria.cgm.tx.mediator.ConnectionErrorEvent;
import com.fendaria.cgm.tx.mediator.ConnectionErrorEventBuilder;
import com.fendaria.cgm.tx.mediator.ConnectionProvider;
import com.fendaria.cgm.tx.mediator.ConnectionState;
import com.fendaria.cgm.tx.mediator.StartSensorResponseFactory;
import com.fendaria.cgm.tx.mediator.StopSensorResponseFactory;
import com.fendaria.cgm.tx.mediator.SyncResult;
import com.fendaria.cgm.tx.mediator.SyncResultBuilder;
import com.fendaria.cgm.tx.mediator.TxMediator;

import java.util.ArrayList;
import java.util.List;

public final class SimulatedCommunicator implements TxInterceptor
{
    ArrayList<CommunicationCallback> m_callbacks = new ArrayList<>();
    int m_connectionErrorCount = 0;
    private ConnectionProvider m_provider;
    private TxMediator m_target;
    long m_lastConnectionSuccessTime = 0;

    private CommunicationCallback m_interceptCallback = new InterceptCallback(this);

    private ArrayList<Glucose> createGlucose(ArrayList<GlucoseRecord> recs) {
        ArrayList<Glucose> glucoseList = new ArrayList<>();
        for (GlucoseRecord rec : recs) {
            Glucose glucose = Glucose.createWithTxData(rec.getSequenceNumber(),
                    AlgorithmState.valueOf(rec.getAlgorithmState().name()),
                    rec.getGlucoseValue(),
                    rec.getTrendRate(),
                    new DisplayTimestamp(new SystemTime(rec.getSystemTimestamp()), new Duration(rec.getTransmitterTimeStamp())),
                    new TransmitterId(rec.getTransmitterID()),
                    new Duration(rec.getSessionSignature()),
                    rec.wasBackfilled());
            glucoseList.add(glucose);
        }
        return glucoseList;
    }

    private SimCommand createSimCommand(DisplayTimestamp timestamp,
                                        CgmCommand cmd) {
        SimCommand result;
        Duration t = DisplayTimestamp.convertTransmitterTime(timestamp, cmd.getTimestamp());
        switch (cmd.getCommandType()) {
            case StartSensor:
                result = SimCommand.createStartSensor(cmd.getTimestamp().getTimeInSeconds(), t.getTimeInSeconds());
                break;
            case StopSensor:
                result = SimCommand.createStopSensor(cmd.getTimestamp().getTimeInSeconds(), t.getTimeInSeconds());
                break;
            case Calibrate:
                result = SimCommand.createCalibrate(cmd.getTimestamp().getTimeInSeconds(), t.getTimeInSeconds(), cmd.getBg());
                break;
            default:
                throw new IllegalArgumentException("Unknown command type: " + cmd.getCommandType());
        }
        return result;
    }

    private CommandResponses getCommandResponses(ConnectionState state,
                                                 SimTxConnect connect) {
        DisplayTimestamp timestamp = new DisplayTimestamp(new SystemTime(connect.getSystemTime()),
                new Duration(connect.getTransmitterTime()));
        List<CgmCommand> cmds = state.getCommandQueue();
        byte[][] responses = connect.getCommandResponses();
        if (responses.length != cmds.size()) {
            throw new IllegalArgumentException(
                    "Mismatched simulated command responses to queued commands: " +
                    "expected=" + responses.length + ", actual=" + cmds.size());
        }

        CommandResponsesBuilder builder = new CommandResponsesBuilder(cmds);
        int count = 0;
        for (CgmCommand cmd : cmds) {
            switch (cmd.getCommandType()) {
                case StartSensor:
                    StartSessionResponse startRsp = new StartSessionResponse(responses[count]);
                    builder.setResponse(StartSensorResponseFactory.createComplete(
                            cmd, timestamp,
                            com.crashlytics.android.c.a.a.a_2.getStartSessionLogType(startRsp.getApplicationStatusCode()),
                            startRsp.getRawBytes()
                    ));
                    break;
                case StopSensor:
                    StopSessionResponse stopRsp = new StopSessionResponse(responses[count]);
                    builder.setResponse(StopSensorResponseFactory.createComplete(
                            cmd, timestamp, new Duration(stopRsp.getSensorStopTime()),
                            com.crashlytics.android.c.a.a.a_2.getStopSessionLogType(stopRsp.getApplicationStatusCode()),
                            stopRsp.getRawBytes()
                    ));
                    break;
                case Calibrate:
                    CalibrationResponse calRsp = new CalibrationResponse(responses[count]);
                    builder.setResponse(CalibrationResponseFactory.createComplete(
                            cmd, timestamp, FendariaWebsite.getMeterEntryType(calRsp.getApplicationStatusCode()),
                            calRsp.getRawBytes()));
                    break;
                default:
                    break;
            }
            ++count;
        }
        return builder;
    }

    private BluetoothDeviceRecord getDeviceRecord(ConnectionState connectionState) {
        return new BluetoothDeviceRecord.Builder()
                .setRecordSystemTime(SystemTime.getCurrentSystemTime())
                .setTransmitterId(connectionState.getTransmitterId())
                .setDeviceAddress("FF:FF:FF:FF:FF:FF")
                .setAppAuthenticationPrimaryKey("1234567890123456")
                .setAppAuthenticationSecondaryKey("1234567890123456")
                .setAppAuthenticationTimestamp(SystemTime.getCurrentSystemTime())
                .build();
    }

    private ConnectionErrorEvent getEvConnectionError(SimTxConnectError error) {
        ConnectionState connectionState = m_provider.getConnection();
        return new ConnectionErrorEventBuilder()
                .setTransmitterId(connectionState.getTransmitterId())
                .setIsTransmitterUnrecoverableError(error.isTransmitterUnrecoverableError())
                .setTransmitterStatusCode(error.getTransmitterStatusCode())
                .createEvConnectionError();
    }

    private SyncResult getEvConnectionSuccess(SimTxConnect connect) {
        ConnectionState connectionState = m_provider.getConnection();
        DisplayTimestamp displayTimestamp = new DisplayTimestamp(new SystemTime(connect.getSystemTime()), new Duration(connect.getTransmitterTime()));
        Duration signature = new Duration(connect.getSessionSignature());
        TransmitterInfo txInfo = getTransmitterInfo(connectionState, connect);
        BluetoothDeviceRecord deviceRecord = getDeviceRecord(connectionState);
        EgvResponse egvRsp = new EgvResponse(connect.getEgv());
        CalBoundsResponse calBoundsRsp = new CalBoundsResponse(connect.getCalBounds());
        if (calBoundsRsp.getCalBoundError0() == 0) {
            calBoundsRsp = null;
        }
        CommandResponses commands = getCommandResponses(connectionState, connect);

        return new SyncResultBuilder()
                .setTransmitterInfo(txInfo)
                .setDeviceRecord(deviceRecord)
                .setTransmitterSyncTime(displayTimestamp)
                .setSessionSignature(signature)
                .setGlucose(com.crashlytics.android.a.ab.createWithEgvResponse(connectionState.getTransmitterId(),
                        displayTimestamp, signature, egvRsp))
                .setCalBounds(com.crashlytics.android.a.q.create(calBoundsRsp, displayTimestamp))
                .setCommandResponses(commands)
                .setIsTransmitterLowBattery(connect.isTransmitterLowBattery())
                .setBackfillGlucose(createGlucose(connect.getBackfilledRecords()))
                .setBackfillMinStartTime(new Duration(egvRsp.getTransmitterTime()))
                .build();
    }

    private TransmitterInfo getTransmitterInfo(ConnectionState connectionState,
                                               SimTxConnect connect) {
        TransmitterInfo info = connectionState.getTransmitterInfo();
        if (!info.isDetailsAvailable()) {
            TransmitterVersionResponse versionRsp = new TransmitterVersionResponse(connect.getTransmitterVersion());
            TransmitterVersionExtendedResponse extendedVersionRsp = new TransmitterVersionExtendedResponse(connect.getTransmitterVersionExtended());
            FirmwareVersionResponse fwVersionRsp = new FirmwareVersionResponse(connect.getFirmwareVersion());
            info = y.create(
                    info.getTransmitterId(),
                    new DisplayTimestamp(new SystemTime(connect.getSystemTime()), new Duration(connect.getTransmitterTime())),
                    versionRsp, extendedVersionRsp, fwVersionRsp
            );
        }
        return info;
    }

    @Override public void disableCommunicationLoop() {
        m_target.disableCommunicationLoop();
    }

    @Override public void enableCommunicationLoop() {
        m_connectionErrorCount = 0;
        m_target.enableCommunicationLoop();
    }

    public int getConnectionErrorCount() {
        return m_connectionErrorCount;
    }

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

    @Override public void setConnectionCriteriaProvider(ConnectionProvider provider) {
        m_target.setConnectionCriteriaProvider(provider);
        m_provider = provider;
    }

    @Override public void setTarget(TxMediator mediator) {
        if (m_target != null) m_target.unregisterCommunicationCallback(m_interceptCallback);

        m_target = mediator;
        m_target.registerCommunicationCallback(m_interceptCallback);
    }

    public SimConnectCreateResponse simulateConnectionCreate(SimConnectCreateRequest req) {
        DisplayTimestamp timestamp = new DisplayTimestamp(new SystemTime(req.getDisplayTime()), new Duration(req.getTransmitterTime()));
        ConnectionState state = m_provider.getConnection();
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
        ConnectionErrorEvent event = getEvConnectionError(error);
        m_interceptCallback.evConnectionError(event);
    }

    public void simulateConnectionSuccess(SimTxConnect connect) {
        SyncResult result = getEvConnectionSuccess(connect);
        m_interceptCallback.evConnectionSuccess(result);
        m_interceptCallback.evInterval();
    }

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

    @Override public void unsetConnectionCriteriaProvider() {
        m_target.unsetConnectionCriteriaProvider();
        m_provider = null;
    }
}
