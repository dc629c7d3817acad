package com.fendaria.cgm.tx.mediator;

import com.fendaria.cgm.model.CgmCommand;
import com.fendaria.cgm.model.enums.SessionLogType;
import com.fendaria.cgm.time.TransmitterSyncTime;

/**
 * Result of a start session command. createComplete always sets isRequestComplete to true; only
 * the public constructor can create an incomplete one.
 */
public class StartSessionResponse {

    private boolean m_isRequestComplete;
    private CgmCommand m_command;
    private TransmitterSyncTime m_requestTime;
    /**
     * Holds a SessionLogType, the same enum StopSessionResponse uses for its response code.
     */
    private SessionLogType m_startSessionResponseCode;
    private byte[] m_rawResponse;

    /**
     * Gets the start session response.
     *
     * @param command      the command.
     * @param requestTime  the request time.
     * @param startSessionResponseCode      the log type.
     * @param rawResponse  the raw response.
     * @return             the start session response.
     */
    public static StartSessionResponse createComplete(
            CgmCommand command,
            TransmitterSyncTime requestTime,
            SessionLogType startSessionResponseCode,
            byte[] rawResponse) {
        return new StartSessionResponse(true, command, requestTime, startSessionResponseCode, rawResponse);
    }

    /**
     * Instantiates the start session response.
     * @param requestTime   the time of the request.
     */

    public StartSessionResponse(
            boolean isRequestComplete,
            CgmCommand command,
            TransmitterSyncTime requestTime,
            SessionLogType startSessionResponseCode,
            byte[] rawResponse
    ) {
        m_isRequestComplete = isRequestComplete;
        m_command = command;
        m_requestTime = requestTime;
        m_startSessionResponseCode = startSessionResponseCode;
        // The raw response array is kept as given, not copied, and getRawResponse returns that
        // same instance.
        m_rawResponse = rawResponse;
    }

    /**
     * Return true if the request is complete.
     * @return  true if the request is complete.
     */
    public boolean isRequestComplete() {
        return m_isRequestComplete;
    }

    /**
     * Return the start session command.
     *
     * @return  the start session command.
     */
    public CgmCommand getCommand() {
        return m_command;
    }

    /**
     * Returns the request time;
     *
     * @return  the request time.
     */
    public TransmitterSyncTime getRequestTime() {
        return m_requestTime;
    }


    /**
     * Return the start session response code.
     *
     * @return  the start session response code.
     */
    public SessionLogType getStartSessionResponseCode() {
        return m_startSessionResponseCode;
    }

    /**
     * Return the raw response.
     *
     * @return  the raw response.
     */
    public byte[] getRawResponse() {
        return m_rawResponse;
    }
}
