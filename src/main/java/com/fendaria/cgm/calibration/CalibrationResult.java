package com.fendaria.cgm.calibration;

import com.fendaria.cgm.model.CalBounds;
import com.fendaria.cgm.model.enums.AlgorithmState;
import com.fendaria.cgm.model.enums.TrendArrow;

/**
 * The display's view of the calibration: its local algorithm state, the glucose value and arrow
 * it shows, and the calibration bounds the state machine checks meter values against. Immutable;
 * a derived result keeps the bounds of the one before.
 */
final class CalibrationResult
{
    private final AlgorithmState m_localAlgorithmState;
    private final int m_localEgv;
    private final TrendArrow m_localTrendArrow;
    private final CalBounds m_calBounds;

    CalibrationResult(AlgorithmState localAlgorithmState, int localEgv, TrendArrow localTrendArrow, CalBounds calBounds)
    {
        m_localAlgorithmState = localAlgorithmState;
        m_localEgv = localEgv;
        m_localTrendArrow = localTrendArrow;
        m_calBounds = calBounds;
    }

    CalibrationResult(CalibrationResult previous, AlgorithmState localAlgorithmState, int localEgv)
    {
        this(previous, localAlgorithmState, localEgv, TrendArrow.NotComputable);
    }

    CalibrationResult(CalibrationResult previous, AlgorithmState localAlgorithmState, int localEgv, TrendArrow localTrendArrow)
    {
        this(localAlgorithmState, localEgv, localTrendArrow, previous.m_calBounds);
    }

    static CalibrationResult copyStateForCalibration(CalibrationResult previous)
    {
        return new CalibrationResult(previous, previous.m_localAlgorithmState, previous.m_localEgv, previous.m_localTrendArrow);
    }

    AlgorithmState getLocalAlgorithmState()
    {
        return m_localAlgorithmState;
    }

    int getLocalEgv()
    {
        return m_localEgv;
    }

    TrendArrow getLocalTrendArrow()
    {
        return m_localTrendArrow;
    }

    CalBounds getCalBounds()
    {
        return m_calBounds;
    }
}
