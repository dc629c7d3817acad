package com.fendaria.cgm.model.enums;

/**
 * Direction of the glucose trend. The order must match DexTrendArrow, which maps by ordinal.
 */
public enum TrendArrow
{
    None,
    DoubleUp,
    SingleUp,
    FortyFiveUp,
    Flat,
    FortyFiveDown,
    SingleDown,
    DoubleDown,
    NotComputable,
    RateOutOfRange
}
