package com.fendaria.cgm.tx.mediator;

import com.fendaria.cgm.model.CgmCommand;
import com.fendaria.cgm.model.enums.SessionLogType;
import com.fendaria.cgm.time.TransmitterSyncTime;
import com.fendaria.cgm.time.TransmitterTime;

/**
 * Result of a stop session command; the class is final, so it cannot be subclassed. createComplete
 * always marks it complete; the public constructor is needed for an incomplete one.
 */
public final class StopSessionResponse {

    private boolean m_isRequestComplete;
    private CgmCommand m_command;
    private TransmitterSyncTime m_requestTime;
    /**
     * Kept as a TransmitterTime, unlike the request time, which is a TransmitterSyncTime.
     */
    private TransmitterTime m_sensorStopTime;
    private SessionLogType m_stopSessionResponseCode;
    private byte[] m_rawResponse;

    /**
     * Gets the stop session response.
     *
     * @param command                    the stop session command.
     * @param requestTime                the time of the request.
     * @param sensorStopTime             the time when the sensor session stopped.
     * @param stopSessionResponseCode    the stop session response code.
     * @param rawResponse                the raw response.
     * @return                           the stop session response.
     */
    public static StopSessionResponse createComplete(
            CgmCommand command,
            TransmitterSyncTime requestTime,
            TransmitterTime sensorStopTime,
            SessionLogType stopSessionResponseCode,
            byte[] rawResponse) {
        return new StopSessionResponse(true, command, requestTime, sensorStopTime, stopSessionResponseCode, rawResponse);
    }

    public StopSessionResponse(
            boolean isRequestComplete,
            CgmCommand command,
            TransmitterSyncTime requestTime,
            TransmitterTime sensorStopTime,
            SessionLogType stopSessionResponseCode,
            byte[] rawResponse
    ) {
        m_isRequestComplete = isRequestComplete;
        m_command = command;
        m_requestTime = requestTime;
        m_sensorStopTime = sensorStopTime;
        m_stopSessionResponseCode = stopSessionResponseCode;
        // The raw response array is stored and later returned without a copy, so both sides share
        // it.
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
     * Return the stop session command.
     *
     * @return  the stop session command.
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
     * Return the stop session response code.
     *
     * @return  the stop session response code.
     */
    public SessionLogType getStopSessionResponseCode() {
        return m_stopSessionResponseCode;
    }

    /**
     * Return the raw response.
     *
     * @return  the raw response.
     */
    public byte[] getRawResponse() {
        return m_rawResponse;
    }

    public TransmitterTime getSensorStopTime() { return m_sensorStopTime; }
}
