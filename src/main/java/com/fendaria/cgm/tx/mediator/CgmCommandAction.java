/*
 * Sends the session's queued commands strictly one at a time. sendNext sends the command at
 * m_index, and deliver parses the answer for that same command, records it, advances the index and
 * calls sendNext again. When the index reaches the list size, the collected responses are stored
 * in the session and the action finishes; an empty list finishes without sending anything. Each
 * command's time is converted to transmitter time through the session's sync time.
 */
package com.fendaria.cgm.tx.mediator;

import com.fendaria.cgm.appcompatability.webservice.FendariaWebsite;
import com.fendaria.cgm.model.CgmCommand;
import com.fendaria.cgm.time.TransmitterSyncTime;
import com.fendaria.cgm.time.TransmitterTime;
import com.fendaria.cgm.tx.backfill.RequestBuilder;
import com.fendaria.cgm.tx.backfill.SessionLogTypeMapper;

/**
 * Sends the queued commands (sensor start, sensor stop, calibration) one after the other, at
 * their times converted to transmitter time, and collects the answers.
 */
final class CgmCommandAction extends ControlPointAction {
    /**
     * Created in begin from the command list, so it exists only once begin has run.
     */
    private CommandResponsesBuilder m_responses;
    /**
     * Points at the command whose answer is awaited; deliver depends on it not moving until that
     * answer arrives.
     */
    private int m_index = 0;

    CgmCommandAction(final ConnectSession data) {
        super(data, ConnectStep.CgmCommandStart, ConnectStep.CgmCommandEnd);
    }

    private void sendNext(final BleLink ble) {
        // Reached at once for an empty list, so the session still gets an empty responses builder.
        if (m_index == m_data.m_commands.size()) {
            m_data.m_commandResponses = m_responses;
            finish();
            return;
        }
        CgmCommand command = m_data.m_commands.get(m_index);
        long time = TransmitterSyncTime.convertTransmitterTime(m_data.m_syncTime, command.getTimestamp()).getTimeInSeconds();
        switch (command.getCommandType()) {
            case StartSensor:
                // A start request carries both the converted time and the command's own timestamp
                // in seconds, unconverted.
                send(ble, RequestBuilder.createStartSensorSessionRequest(time, command.getTimestamp().getTimeInSeconds()));
                break;
            case StopSensor:
                send(ble, RequestBuilder.createStopSensorSessionRequest(time));
                break;
            case Calibrate:
                send(ble, RequestBuilder.createCalibrationRequest(time, command.getBg()));
                break;
            // Any other command type is skipped without a request, so no response is recorded for
            // it.
            default:
                ++m_index;
                sendNext(ble);
                break;
        }
    }

    @Override
    final void begin(final BleLink ble) {
        m_responses = new CommandResponsesBuilder(m_data.m_commands);
        sendNext(ble);
    }

    @Override
    public final void deliver(final BleLink ble, final byte[] payload) {
        CgmCommand command = m_data.m_commands.get(m_index);
        switch (command.getCommandType()) {
            case StartSensor:
                // The fully qualified name tells the parsed reply apart from the mediator
                // package's own StartSessionResponse used on the next line.
                com.fendaria.cgm.tx.backfill.StartSessionResponse start = new com.fendaria.cgm.tx.backfill.StartSessionResponse(payload);
                m_responses.setResponse(StartSessionResponse.createComplete(command, m_data.m_syncTime,
                        SessionLogTypeMapper.getStartSessionLogType(start.getApplicationStatusCode()), start.getRawBytes()));
                break;
            case StopSensor:
                com.fendaria.cgm.tx.backfill.StopSessionResponse stop = new com.fendaria.cgm.tx.backfill.StopSessionResponse(payload);
                m_responses.setResponse(StopSessionResponse.createComplete(command, m_data.m_syncTime,
                        new TransmitterTime(stop.getSensorStopTime()),
                        SessionLogTypeMapper.getStopSessionLogType(stop.getApplicationStatusCode()), stop.getRawBytes()));
                break;
            // Only Calibrate commands get here, since sendNext never sends for any other type.
            default:
                com.fendaria.cgm.tx.backfill.CalibrationResponse calibration = new com.fendaria.cgm.tx.backfill.CalibrationResponse(payload);
                m_responses.setResponse(CalibrationResponse.createComplete(command, m_data.m_syncTime,
                        FendariaWebsite.getMeterEntryType(calibration.getApplicationStatusCode()), calibration.getRawBytes()));
                break;
        }
        // Advance only after the response is recorded, because the switch above read the command
        // at the current index.
        ++m_index;
        sendNext(ble);
    }
}
