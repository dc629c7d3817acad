/*
 * Gathers the answers to a list of queued commands into three maps, one per response kind, each
 * keyed by the command that the response reports through getCommand. The setResponse overloads
 * fill the maps and the getters read them. A getter returns null for a command with no answer of
 * that kind, and a second response for the same command replaces the first.
 */
package com.fendaria.cgm.tx.mediator;

import com.fendaria.cgm.model.CgmCommand;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects the responses to the queued commands; each is looked up by the command it answers.
 */
public class CommandResponsesBuilder implements CgmCommandResponses {

    /**
     * Stored as passed in, not copied; getCommandRequests hands back this same list.
     */
    private final List<CgmCommand> m_commands;
    private final Map<CgmCommand, CalibrationResponse> m_calibrations = new HashMap<>();
    private final Map<CgmCommand, StartSessionResponse> m_startSessions = new HashMap<>();
    private final Map<CgmCommand, StopSessionResponse> m_stopSessions = new HashMap<>();

    public CommandResponsesBuilder(List<CgmCommand> commands) {
        m_commands = commands;
    }

    public void setResponse(CalibrationResponse response) {
        m_calibrations.put(response.getCommand(), response);
    }

    public void setResponse(StartSessionResponse response) {
        m_startSessions.put(response.getCommand(), response);
    }

    public void setResponse(StopSessionResponse response) {
        m_stopSessions.put(response.getCommand(), response);
    }

    @Override
    public Iterable<CgmCommand> getCommandRequests() {
        return m_commands;
    }

    @Override
    public CalibrationResponse getCalibration(CgmCommand calibrationCommand) {
        return m_calibrations.get(calibrationCommand);
    }

    @Override
    public StartSessionResponse getStartSession(CgmCommand command) {
        return m_startSessions.get(command);
    }

    @Override
    public StopSessionResponse getStopSession(CgmCommand command) {
        return m_stopSessions.get(command);
    }
}
