package com.fendaria.cgm.model.enums;

import java.util.HashMap;

/**
 * This enum declaration provides values that represent the transmitter algorithm state.
 *
 */
@SuppressWarnings("unused")
public enum AlgorithmState {

    /**
     * Values 20 to 127 are unassigned, and the calibration states start at 128.
     */
    None(0),
    SessionStopped(1),
    SensorWarmup(2),
    NotUsed(3),
    FirstOfTwoBGsNeeded(4),
    SecondOfTwoBGsNeeded(5),
    InCalibration(6),
    CalibrationRequest(7),
    CalibrationError1(8),
    CalibrationError0(9),
    CalibrationLinearityFitFailure(10),
    SensorFailedDueToCountsAberration(11),
    SensorFailedDueToResidualAberration(12),
    OutOfCalDueToOutlier(13),
    OutlierCalibrationRequest(14),
    SessionExpired(15),
    SessionFailedDueToUnrecoverableError(16),
    SessionFailedDueToTransmitterError(17),
    TemporarySensorFailure(18),
    Reserved1(19),

    // Cal States
    CalState_Start(128),
    CalState_StartUp(129),
    CalState_FirstOfTwoCalibrationsNeeded(130),
    Unused_CalState_HighWedgeDisplayWithFirstBG(131),
    Unused_CalState_LowWedgeDisplayWithFirstBG(132),
    CalState_SecondOfTwoCalibrationsNeeded(133),
    CalState_InCalTransmitter(134),
    CalState_InCalDisplay(135),
    CalState_HighWedgeTransmitter(136),
    CalState_LowWedgeTransmitter(137),
    CalState_LinearityFitTransmitter(138),
    CalState_OutOfCalDueToOutlierTransmitter(139),
    CalState_HighWedgeDisplay(140),
    CalState_LowWedgeDisplay(141),
    CalState_LinearityFitDisplay(142),
    CalState_SessionNotInProgress(143);

    /**
     * Filled once in the static initializer. Values must be unique, since a repeated value would
     * keep only the later constant.
     */
    private static final HashMap<Integer, AlgorithmState> m_map = new HashMap<>();

    static {

        AlgorithmState[] values = AlgorithmState.values();

        for (AlgorithmState item : values) {
            m_map.put(item.getValue(), item);
        }
    }

    private final int m_value;

    AlgorithmState(int value) {
        m_value = value;
    }

    /**
     * Returns true if the specified AlgorithmState is a stopped status.
     *
     */
    public static boolean isStopped(AlgorithmState algorithmState) {

        // Reserved1 and CalState_SessionNotInProgress also count as stopped. A null argument
        // returns false.
        return algorithmState == SessionStopped
                || algorithmState == SensorFailedDueToCountsAberration
                || algorithmState == SensorFailedDueToResidualAberration
                || algorithmState == SessionExpired
                || algorithmState == SessionFailedDueToUnrecoverableError
                || algorithmState == SessionFailedDueToTransmitterError
                || algorithmState == Reserved1

                // Cal States
                || algorithmState == CalState_SessionNotInProgress;
    }

    /**
     * Returns the AlgorithmState value that corresponds to the specified value.
     *
     * @param value
     * @return The mapped state
     * @throws IllegalArgumentException if the value is not mapped
     */
    public static AlgorithmState valueOf(int value) {

        // This int overload is separate from the generated valueOf(String). An unmapped value such
        // as 20 or 200 throws instead of returning null.
        AlgorithmState state = m_map.get(value);

        if (state == null) {
            throw new IllegalArgumentException("Unknown AlgorithmState value: " + value);
        }

        return state;
    }

    /**
     * Gets the value that corresponds to the specified state.
     */
    public int getValue() {
        return m_value;
    }
}
