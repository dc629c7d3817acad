package com.fendaria.cgm.tech_support_logger;

/**
 * Share state shown next to the glucose circle; only its name is logged, as one of the circle
 * update indicators.
 */
public enum ShareStateType
{
    ShareOff,
    ShareOn,
    ShareError
}
