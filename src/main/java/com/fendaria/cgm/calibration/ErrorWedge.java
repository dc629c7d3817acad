package com.fendaria.cgm.calibration;

/**
 * Where a meter value lies against the calibration bounds' error wedge.
 */
enum ErrorWedge
{
    OK,
    LowWedge,
    HighWedge
}
