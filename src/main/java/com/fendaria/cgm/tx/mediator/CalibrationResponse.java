package com.fendaria.cgm.tx.mediator;

import com.fendaria.cgm.model.CgmCommand;
import com.fendaria.cgm.model.enums.MeterEntryType;
import com.fendaria.cgm.time.TransmitterSyncTime;

/**
 * Result of a calibration command. createComplete always marks it complete; only the public
 * constructor can build one with isRequestComplete false.
 */
public class CalibrationResponse {

    private boolean m_isRequestComplete;
    private CgmCommand m_command;
    private TransmitterSyncTime m_requestTime;
    private MeterEntryType m_meterEntryType;
    private byte[] m_rawResponse;

    /**
     * Gets the calibration response.
     *
     * @param command      the calibration command.
     * @param requestTime  the request time.
     * @param entryType    the meter entry type.
     * @param rawResponse  the raw response.
     * @return             the calibration response.
     */
    public static CalibrationResponse createComplete(
            CgmCommand command,
            TransmitterSyncTime requestTime,
            MeterEntryType entryType,
            byte[] rawResponse
    ) {
        return new CalibrationResponse(true, command, requestTime, entryType, rawResponse);
    }

    public CalibrationResponse(
            boolean isRequestComplete,
            CgmCommand command,
            TransmitterSyncTime requestTime,
            MeterEntryType meterEntryType,
            byte[] rawResponse) {
        m_isRequestComplete = isRequestComplete;
        m_command = command;
        m_requestTime = requestTime;
        m_meterEntryType = meterEntryType;
        // The array is kept as given, not copied, and getRawResponse returns that same instance,
        // so a change made through either reference is seen by both.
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
     * Return the calibration command.
     *
     * @return  the calibration command.
     */
    public CgmCommand getCommand() {
        return m_command;
    }

    /**
     * Return the calibration request time.
     *
     * @return  the calibration request time.
     */    public TransmitterSyncTime getRequestTime() {
        return m_requestTime;
    }

    /**
     * Return the meter entry type.
     *
     * @return  the meter entry type.
     */
    public MeterEntryType getMeterEntryType() {
        return m_meterEntryType;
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
