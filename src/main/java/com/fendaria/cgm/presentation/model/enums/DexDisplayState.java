/*
 * Presentation copy of the internal EGV display state enum. fromInternal maps by ordinal, so these
 * twenty constants must line up one for one, in order, with EGVDisplayState.
 */
package com.fendaria.cgm.presentation.model.enums;

import com.fendaria.cgm.model.enums.EGVDisplayState;

public enum DexDisplayState
{
    None,
    
    AberrationDetected,
    CountsAberration,
    DualBloodDrop,
    EGVAvailable,
    FingerStickRequest,
    NoAntenna,
    OneOfTwoDrops,
    OutOfCal,
    SensorHighWedgeError,
    SensorLowWedgeError,
    SensorRemoved,
    StartUpPeriod,
    TerminalNoise,
    TransmitterNotFound,
    TransmitterFailed,
    TransmitterPairing,
    PairNewTransmitter,
    TimeLoss,
    BluetoothOff;
    
    
    public static DexDisplayState fromInternal(EGVDisplayState displayState)
    {
        // Index lookup: an EGVDisplayState at ordinal 4 yields EGVAvailable.
        return DexDisplayState.values()[displayState.ordinal()];
    }
}
