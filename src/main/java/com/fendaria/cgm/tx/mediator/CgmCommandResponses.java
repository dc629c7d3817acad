/*
 * Gives access to the command requests and, for a given command, its calibration, start-session or
 * stop-session response.
 */
package com.fendaria.cgm.tx.mediator;

import com.fendaria.cgm.model.CgmCommand;

public interface CgmCommandResponses {

    Iterable<CgmCommand> getCommandRequests();

    CalibrationResponse getCalibration(CgmCommand calibrationCommand);

    StartSessionResponse getStartSession(CgmCommand command);

    StopSessionResponse getStopSession(CgmCommand command);
}
