/*
 * Works out the next calibration state and the glucose value to show, from the current state held
 * in a CalibrationResult and a new meter reading. runStateMachine switches on the stored algorithm
 * state and passes the current meter to one perform method per group of states; only the
 * second-of-two step also uses the previous meter. Most perform methods run the wedge check
 * against the error bounds first, then the linearity bounds check, then the fixed 40–400 range
 * check, and put the chosen state and value into a new CalibrationResult built from the input
 * state. All checks read their bounds from that same input state, so one instance always judges
 * readings against one set of calibration bounds.
 */
package com.fendaria.cgm.calibration;

import com.fendaria.cgm.model.Meter;
import com.fendaria.cgm.model.enums.AlgorithmState;
import com.fendaria.cgm.model.enums.SpecialGlucoseValues;
import com.fendaria.cgm.model.enums.TrendArrow;
import com.fendaria.cgm.region1.mgdl.R;

import java.util.concurrent.TimeUnit;

public class CalibrationStateMachine {
    public static final int alpha = R.attr.alpha;
    public static final int coordinatorLayoutStyle = R.attr.coordinatorLayoutStyle;
    /**
     * Declared final with no initializer, so the static block below must assign it exactly once,
     * or the class will not compile.
     */
    public static final int cropImageStyle;
    public static final int font = R.attr.font;
    public static final int fontProviderAuthority = R.attr.fontProviderAuthority;
    public static final int fontProviderCerts = R.attr.fontProviderCerts;
    public static final int fontProviderFetchStrategy = R.attr.fontProviderFetchStrategy;
    public static final int fontProviderFetchTimeout = R.attr.fontProviderFetchTimeout;
    public static final int fontProviderPackage = R.attr.fontProviderPackage;
    public static final int fontProviderQuery = R.attr.fontProviderQuery;
    public static final int fontStyle = R.attr.fontStyle;
    public static final int fontVariationSettings = R.attr.fontVariationSettings;
    public static final int fontWeight = R.attr.fontWeight;
    public static final int highlightedColor = R.attr.highlightedColor;
    public static final int keylines = R.attr.keylines;
    public static final int layout_anchor = R.attr.layout_anchor;
    public static final int layout_anchorGravity = R.attr.layout_anchorGravity;
    public static final int layout_behavior = R.attr.layout_behavior;
    public static final int layout_dodgeInsetEdges = R.attr.layout_dodgeInsetEdges;
    public static final int layout_insetEdge = R.attr.layout_insetEdge;
    public static final int layout_keyline = R.attr.layout_keyline;
    public static final int showCircle = R.attr.showCircle;
    public static final int showHandles = R.attr.showHandles;
    public static final int showThirds = R.attr.showThirds;
    public static final int statusBarBackground = R.attr.statusBarBackground;
    public static final int ttcIndex = R.attr.ttcIndex;

    // this is used to comunicate with the calbration state machine
    private CalibrationResult m_inputState;

    static {
        cropImageStyle = R.attr.cropImageStyle;
    }

    /**
     * Stores the reference as given; the state, EGV, trend arrow and calibration bounds used by
     * every method below are read from this object.
     */
    CalibrationStateMachine(CalibrationResult i_InputState) {
        m_inputState = i_InputState;
    }

    /**
     * Leaves m_inputState null, and runStateMachine reads it on its first line, so only instances
     * built with the other constructor can run a calibration step.
     */
    public CalibrationStateMachine() {  }

    /**
     * Runs one step for the stored state. Each handled case returns a fresh CalibrationResult; the
     * input object is never changed here, so the caller must pass the returned result into the
     * next machine to move on.
     */
    final CalibrationResult runStateMachine(Meter i_lastMeter, Meter i_currMeter) {
        CalibrationResult l_res = null;

        switch (m_inputState.getLocalAlgorithmState()) {
        case SensorWarmup:
        case CalState_StartUp:
            // Start-up ignores both meters: SensorWarmup is folded into CalState_StartUp, and
            // glucose stays SensorOutOfCal.
            l_res = new CalibrationResult(m_inputState, AlgorithmState.CalState_StartUp, SpecialGlucoseValues.SensorOutOfCal.getValue());
            break;
        case FirstOfTwoBGsNeeded:
            l_res = performFirstOfTwoCalibrationsNeeded(i_currMeter);
            break;
        case SecondOfTwoBGsNeeded:
            l_res = performSecondOfTwoBGsNeeded(i_currMeter, i_lastMeter);
            break;
        case InCalibration:
        case CalibrationRequest:
        case OutlierCalibrationRequest:
            l_res = performInCalTransmitter(i_currMeter);
            break;
        case CalState_InCalDisplay:
            l_res = performInCalDisplay(i_currMeter);
            break;
        case CalibrationError1:
            l_res = performHighWedgeTransmitter(i_currMeter);
            break;
        case CalibrationError0:
            l_res = performLowWedgeTransmitter(i_currMeter);
            break;
        case CalibrationLinearityFitFailure:
            l_res = performLinearityFitTransmitter(i_currMeter);
            break;
        case OutOfCalDueToOutlier:
            l_res = performOutOfCalDueToOutlierTransmitter(i_currMeter);
            break;
        case CalState_HighWedgeDisplay:
            l_res = performHighWedgeDisplay(i_currMeter);
            break;
        case CalState_LowWedgeDisplay:
            l_res = performLowWedgeDisplay(i_currMeter);
            break;
        case CalState_LinearityFitDisplay:
            l_res = performLinearityFitDisplay(i_currMeter, m_inputState);
            break;
        // These states set no result, so the method returns null for them and the caller must
        // handle that.
        case None:
        case NotUsed:
        case CalState_Start:
        case CalState_FirstOfTwoCalibrationsNeeded:
        case Unused_CalState_HighWedgeDisplayWithFirstBG:
        case Unused_CalState_LowWedgeDisplayWithFirstBG:
        case CalState_SecondOfTwoCalibrationsNeeded:
        case CalState_InCalTransmitter:
        case CalState_HighWedgeTransmitter:
        case CalState_LowWedgeTransmitter:
        case CalState_LinearityFitTransmitter:
        case CalState_OutOfCalDueToOutlierTransmitter:
        case CalState_SessionNotInProgress:
            break;
        case SessionStopped:
        case SensorFailedDueToCountsAberration:
        case SensorFailedDueToResidualAberration:
        case SessionExpired:
        case SessionFailedDueToTransmitterError:
        case SessionFailedDueToUnrecoverableError:
        case TemporarySensorFailure:
            // Session-ending and failure states are carried over unchanged through
            // copyStateForCalibration, whatever the meter reads.
            l_res = CalibrationResult.copyStateForCalibration(m_inputState);
            break;
        default:
            // Reached only by an AlgorithmState constant that none of the cases above lists.
            throw new IllegalStateException("Unexpected value "+ m_inputState.getLocalAlgorithmState());
        }

        return l_res;
    }

    // the following functions are used for setting up the state for a difference between the two states, during some
    // of the wedge checks etc there will be a different enum returned
    private CalibrationResult performFirstOfTwoCalibrationsNeeded(Meter i_currMeter) {
        AlgorithmState i_algState;

        // One reading in 40–400 (inclusive) is enough to go on to the second BG; any other value
        // keeps waiting for the first. No wedge or linearity check runs here, and glucose stays
        // SensorOutOfCal either way.
        if (isMeterWithin40To400(i_currMeter)) {
            i_algState = AlgorithmState.SecondOfTwoBGsNeeded;
        } else {
            i_algState = AlgorithmState.FirstOfTwoBGsNeeded;
        }
        return new CalibrationResult(m_inputState, i_algState, SpecialGlucoseValues.SensorOutOfCal.getValue());
    }

    private CalibrationResult performSecondOfTwoBGsNeeded(Meter i_currMeter, Meter i_lastMeter) {
        AlgorithmState i_algState = AlgorithmState.None;
        int i_analyteValue = SpecialGlucoseValues.SensorOutOfCal.getValue();

        // Wedge results come first and skip the linearity and range checks; in that case the
        // output glucose stays SensorOutOfCal.
        ErrorWedge i_errWedge = doError0Error1Check(i_currMeter);
        switch (i_errWedge) {
        case HighWedge:
            i_algState = AlgorithmState.CalState_HighWedgeDisplay;
            break;
        case LowWedge:
            i_algState = AlgorithmState.CalState_LowWedgeDisplay;
            break;
        case OK:
            if (doMinMaxErrorCheck(i_currMeter)) {
                // Can only be false when the linearity bounds reach beyond 40–400; the machine
                // then keeps waiting for a usable second BG.
                if (isMeterWithin40To400(i_currMeter)) {
                    i_algState = AlgorithmState.CalState_InCalDisplay;
                    // This is an average of the two BG values. We need to check if the second BG
                    // within range or not
                    // We need to check if the time difference between the second and
                    // first BG is within 5mins
                    if (((i_currMeter.getMeterTimeStamp().getTimeInSeconds() - i_lastMeter.getMeterTimeStamp().getTimeInSeconds()) <=
                            TimeUnit.MINUTES.toSeconds(5))
                            && isMeterWithin40To400(i_lastMeter)) {
                        // Example: last BG 110 at 800 s and current 121 at 1000 s are 200 s apart,
                        // which is within 300 s, and both are in range, so the value is (121 +
                        // 110) / 2 = 115, cut down by integer division. If the previous timestamp
                        // is later than the current one, the difference is negative and still
                        // passes.
                        i_analyteValue = (i_currMeter.getMeterValue() + i_lastMeter.getMeterValue()) / 2;
                    } else {
                        // Falls back to the second BG alone when the first is older than five
                        // minutes or outside 40–400.
                        i_analyteValue = i_currMeter.getMeterValue();
                    }
                } else {
                    i_algState = AlgorithmState.SecondOfTwoBGsNeeded;
                }
            } else {
                // A reading outside the linearity bounds sends the machine to the linearity-fit
                // display state, whatever the range check would say.
                i_algState = AlgorithmState.CalState_LinearityFitDisplay;
            }
            break;
        }
        return new CalibrationResult(m_inputState, i_algState, i_analyteValue);

    }


    private CalibrationResult performInCalTransmitter(Meter i_currMeter) {
        int i_analyteValue = SpecialGlucoseValues.SensorOutOfCal.getValue();
        AlgorithmState i_algState = AlgorithmState.None;
        TrendArrow i_arrow = TrendArrow.NotComputable;

        // While calibrated, a good reading is blended with the current EGV instead of replacing
        // it, and the stored trend arrow is kept. Any other result resets the arrow to
        // NotComputable.
        ErrorWedge i_errWedge = doError0Error1Check(i_currMeter);
        switch (i_errWedge) {
        case HighWedge:
            i_algState = AlgorithmState.CalState_HighWedgeDisplay;
            break;
        case LowWedge:
            i_algState = AlgorithmState.CalState_LowWedgeDisplay;
            break;
        case OK:
            if (doMinMaxErrorCheck(i_currMeter)) {
                i_algState = AlgorithmState.CalState_InCalDisplay;
                // No 40–400 check is needed here: weightedAverage uses the EGV in place of an
                // out-of-range meter, so such a reading gives back the EGV itself.
                i_analyteValue = weightedAverage(i_currMeter, m_inputState.getLocalEgv());
                i_arrow = m_inputState.getLocalTrendArrow();
            } else {
                i_algState = AlgorithmState.CalState_LinearityFitDisplay;
            }
            break;
        }
        return new CalibrationResult(m_inputState, i_algState, i_analyteValue, i_arrow);
    }

    private CalibrationResult performLowWedgeTransmitter(Meter i_currMeter) {
        // The four transmitter error handlers share one shape: a wedge moves to the matching
        // display state, a reading that passes linearity and range moves to InCalDisplay with the
        // meter value, a reading that passes linearity but lies outside 40–400 keeps this same
        // error state, and a linearity failure goes to LinearityFitDisplay.
        ErrorWedge i_errWedge = doError0Error1Check(i_currMeter);
        AlgorithmState i_algState = AlgorithmState.None;
        int i_analyteValue = SpecialGlucoseValues.SensorOutOfCal.getValue();

        switch (i_errWedge) {
        case HighWedge:
            i_algState = AlgorithmState.CalState_HighWedgeDisplay;
            break;
        case LowWedge:
            i_algState = AlgorithmState.CalState_LowWedgeDisplay;
            break;
        case OK:
            if (doMinMaxErrorCheck(i_currMeter)) {
                if (isMeterWithin40To400(i_currMeter)) {
                    i_algState = AlgorithmState.CalState_InCalDisplay;
                    i_analyteValue = i_currMeter.getMeterValue();
                } else {
                    // Reachable only when the linearity bounds extend past 40–400.
                    i_algState = AlgorithmState.CalibrationError0;
                }
            } else {
                i_algState = AlgorithmState.CalState_LinearityFitDisplay;
            }
            break;
        }
        return new CalibrationResult(m_inputState, i_algState, i_analyteValue);
    }

    private CalibrationResult performHighWedgeTransmitter(Meter i_currMeter) {
        ErrorWedge i_errWedge = doError0Error1Check(i_currMeter);
        AlgorithmState i_algState = AlgorithmState.None;
        int i_analyteValue = SpecialGlucoseValues.SensorOutOfCal.getValue();

        switch (i_errWedge) {
        case HighWedge:
            i_algState = AlgorithmState.CalState_HighWedgeDisplay;
            break;
        case LowWedge:
            i_algState = AlgorithmState.CalState_LowWedgeDisplay;
            break;
        case OK:
            if (doMinMaxErrorCheck(i_currMeter)) {
                if (isMeterWithin40To400(i_currMeter)) {
                    i_algState = AlgorithmState.CalState_InCalDisplay;
                    i_analyteValue = i_currMeter.getMeterValue();
                } else {
                    // Stays in the high-wedge error state; this is the same out-of-range rule as
                    // in the low-wedge handler above.
                    i_algState = AlgorithmState.CalibrationError1;
                }
            } else {
                i_algState = AlgorithmState.CalState_LinearityFitDisplay;
            }
            break;
        }
        return new CalibrationResult(m_inputState, i_algState, i_analyteValue);
    }

    private CalibrationResult performLinearityFitTransmitter(Meter i_currMeter) {
        ErrorWedge i_errWedge = doError0Error1Check(i_currMeter);
        AlgorithmState i_algState = AlgorithmState.None;
        int i_analyteValue = SpecialGlucoseValues.SensorOutOfCal.getValue();

        switch (i_errWedge) {
        case HighWedge:
            i_algState = AlgorithmState.CalState_HighWedgeDisplay;
            break;
        case LowWedge:
            i_algState = AlgorithmState.CalState_LowWedgeDisplay;
            break;
        case OK:
            if (doMinMaxErrorCheck(i_currMeter)) {
                if (isMeterWithin40To400(i_currMeter)) {
                    i_algState = AlgorithmState.CalState_InCalDisplay;
                    i_analyteValue = i_currMeter.getMeterValue();
                } else {
                    // Stays in the linearity failure state when the reading passes the linearity
                    // bounds but not 40–400.
                    i_algState = AlgorithmState.CalibrationLinearityFitFailure;
                }
            } else {
                // linearity doesn't have a transmitter version
                i_algState = AlgorithmState.CalState_LinearityFitDisplay;
            }
            break;
        }
        return new CalibrationResult(m_inputState, i_algState, i_analyteValue);
    }
    
    private CalibrationResult performOutOfCalDueToOutlierTransmitter(Meter i_currMeter) {
        ErrorWedge i_errWedge = doError0Error1Check(i_currMeter);
        AlgorithmState i_algState = AlgorithmState.None;
        int i_analyteValue = SpecialGlucoseValues.SensorOutOfCal.getValue();

        switch (i_errWedge) {
        case HighWedge:
            i_algState = AlgorithmState.CalState_HighWedgeDisplay;
            break;
        case LowWedge:
            i_algState = AlgorithmState.CalState_LowWedgeDisplay;
            break;
        case OK:
            if (doMinMaxErrorCheck(i_currMeter)) {
                if (isMeterWithin40To400(i_currMeter)) {
                    i_algState = AlgorithmState.CalState_InCalDisplay;
                    i_analyteValue = i_currMeter.getMeterValue();
                } else {
                    // Stays out of calibration for the outlier unless the next reading is
                    // accepted.
                    i_algState = AlgorithmState.OutOfCalDueToOutlier;
                }
            } else {
                // linearity doesn't have a transmitter version
                i_algState = AlgorithmState.CalState_LinearityFitDisplay;
            }
            break;
        }
        return new CalibrationResult(m_inputState, i_algState, i_analyteValue);
    }

    private CalibrationResult performInCalDisplay(Meter i_currMeter) {
        // Unlike the other handlers, this one runs no linearity or 40–400 check. Any reading that
        // is not a wedge is accepted as the new EGV, after being clamped.
        ErrorWedge i_errWedge = doError0Error1Check(i_currMeter);
        AlgorithmState i_newAlgState = AlgorithmState.None;
        int i_newEgv = SpecialGlucoseValues.SensorOutOfCal.getValue();
        TrendArrow i_arrow = TrendArrow.NotComputable;

        switch (i_errWedge) {
        case HighWedge:
            i_newAlgState = AlgorithmState.CalState_HighWedgeDisplay;
            break;
        case LowWedge:
            i_newAlgState = AlgorithmState.CalState_LowWedgeDisplay;
            break;
        case OK:
            i_newAlgState = AlgorithmState.CalState_InCalDisplay;
            i_newEgv = i_currMeter.getMeterValue();

            // Clamps the value into 39..401: a meter of 25 shows as 39, 450 shows as 401, and 200
            // passes unchanged.
            if (i_newEgv < 39) {
            	i_newEgv = 39;
            } else if (i_newEgv > 401) {
            	i_newEgv = 401;
            }

            // Only the OK path keeps the stored arrow; wedge results report NotComputable.
            i_arrow = m_inputState.getLocalTrendArrow();
            break;
        }
        return new CalibrationResult(m_inputState, i_newAlgState, i_newEgv, i_arrow);
    }

    private CalibrationResult performLowWedgeDisplay(Meter i_currMeter) {
        ErrorWedge i_errWedge = doError0Error1Check(i_currMeter);
        AlgorithmState i_newAlgState = AlgorithmState.None;
        int i_newEgv = SpecialGlucoseValues.SensorOutOfCal.getValue();

        switch (i_errWedge) {
        case HighWedge:
            i_newAlgState = AlgorithmState.CalState_HighWedgeDisplay;
            break;
        case LowWedge:
            i_newAlgState = AlgorithmState.CalState_LowWedgeDisplay;
            break;
        case OK:
            // A reading that passes linearity but lies outside 40–400 leaves the machine in the
            // low-wedge display state rather than clearing it.
            if (doMinMaxErrorCheck(i_currMeter)) {
                if (isMeterWithin40To400(i_currMeter)) {
                    i_newAlgState = AlgorithmState.CalState_InCalDisplay;
                    i_newEgv = i_currMeter.getMeterValue();
                } else {
                    i_newAlgState = AlgorithmState.CalState_LowWedgeDisplay;
                }
            } else {
                i_newAlgState = AlgorithmState.CalState_LinearityFitDisplay;
            }
            break;
        }
        return new CalibrationResult(m_inputState, i_newAlgState, i_newEgv);
    } // performLowWedgeDisplay

    private CalibrationResult performHighWedgeDisplay(Meter i_currMeter) {
        ErrorWedge i_errWedge = doError0Error1Check(i_currMeter);
        AlgorithmState i_newAlgState = AlgorithmState.None;
        int i_newEgv = SpecialGlucoseValues.SensorOutOfCal.getValue();

        switch (i_errWedge) {
        case HighWedge:
            i_newAlgState = AlgorithmState.CalState_HighWedgeDisplay;
            break;
        case LowWedge:
            i_newAlgState = AlgorithmState.CalState_LowWedgeDisplay;
            break;
        case OK:
            // Mirrors performLowWedgeDisplay, but an out-of-range reading keeps the high-wedge
            // display state.
            if (doMinMaxErrorCheck(i_currMeter)) {
                if (isMeterWithin40To400(i_currMeter)) {
                    i_newAlgState = AlgorithmState.CalState_InCalDisplay;
                    i_newEgv = i_currMeter.getMeterValue();
                } else {
                    i_newAlgState = AlgorithmState.CalState_HighWedgeDisplay;
                }
            } else {
                i_newAlgState = AlgorithmState.CalState_LinearityFitDisplay;
            }
            break;
        }
        return new CalibrationResult(m_inputState, i_newAlgState, i_newEgv);
    } // performHighWedgeDisplay

    private CalibrationResult performLinearityFitDisplay(Meter i_currMeter, CalibrationResult i_outState) {
        // Skips doMinMaxErrorCheck, so a reading outside the linearity bounds can still clear this
        // state, as long as it lies in 40–400 and is not a wedge.
        ErrorWedge i_errWedge = doError0Error1Check(i_currMeter);
        AlgorithmState i_newAlgState = AlgorithmState.None;
        int i_newEgv = SpecialGlucoseValues.SensorOutOfCal.getValue();

        switch (i_errWedge) {
        case HighWedge:
            i_newAlgState = AlgorithmState.CalState_HighWedgeDisplay;
            break;
        case LowWedge:
            i_newAlgState = AlgorithmState.CalState_LowWedgeDisplay;
            break;
        case OK:
            if (isMeterWithin40To400(i_currMeter)) {
                i_newAlgState = AlgorithmState.CalState_InCalDisplay;
                i_newEgv = i_currMeter.getMeterValue();
            } else {
                i_newAlgState = AlgorithmState.CalState_LinearityFitDisplay;
            }
            break;
        }
        // The result is built from the passed state, which runStateMachine always fills with
        // m_inputState.
        return new CalibrationResult(i_outState, i_newAlgState, i_newEgv);
    } // performLinearityFitDisplay

    private boolean isMeterWithin40To400(Meter m) {
        // Both ends are inclusive: 40 and 400 pass, while 39 and 401 fail.
        if (m.getMeterValue() >= 40 && m.getMeterValue() <= 400) {
            return true;
        }
        return false;
    }

    private boolean doMinMaxErrorCheck(Meter m) {
        // Returns true when the meter lies inside the inclusive linearity window from the input
        // state's calibration bounds; false sends the callers to the linearity-fit path.
        if (m.getMeterValue() >= m_inputState.getCalBounds().getLinearityCheckLow()  &&
                m.getMeterValue() <= m_inputState.getCalBounds().getLinearityCheckHigh()) {
            return true;
        }
        return false;
    }


    // this is used to get the weighted average between the EGV and glucose converted to an Egv
    private int weightedAverage(Meter i_inputMeter, int i_egv) {
        // Example: meter 150, EGV 130 and getBgWeight 25 give a weight of 0.25, so 0.75 × 150 +
        // 0.25 × 130 = 145. The weight from getBgWeight multiplies the EGV term, and its
        // complement multiplies the meter. A meter outside 40–400 is replaced by the EGV, so the
        // result is then the EGV.
        double l_realG = (isMeterWithin40To400(i_inputMeter)) ? (double) i_inputMeter.getMeterValue() : i_egv;
        double l_bgWeight = (m_inputState.getCalBounds().getBgWeight() / 100.0);

        // Math.round rounds halves up before the cast, so 144.5 becomes 145.
        return (int) Math.round((1 - l_bgWeight) * l_realG + l_bgWeight * i_egv);
    }

    private ErrorWedge doError0Error1Check(Meter meter) {
        // Only readings in 40–400 can be wedges; anything outside that range returns OK and is
        // then judged by the linearity and range checks.
        if (meter.getMeterValue() >= 40 && meter.getMeterValue() <= 400) {
            // Checked before the error1 bound, so a value that breaks both bounds counts as
            // LowWedge. Example with error0Bound 300 and error1Bound 60: 350 gives LowWedge, 50
            // gives HighWedge, 200 gives OK, and 30 gives OK.
            if (meter.getMeterValue() > m_inputState.getCalBounds().getError0Bound()) {
                return ErrorWedge.LowWedge;
            }
            if (meter.getMeterValue() < m_inputState.getCalBounds().getError1Bound()) {
                return ErrorWedge.HighWedge;
            }
        }
        return ErrorWedge.OK;
    }
}
