/*
 * Presentation trend arrow enum built from the internal TrendArrow by ordinal, so its ten
 * constants must keep TrendArrow's order; ordinal 4, for example, gives Flat.
 */
package com.fendaria.cgm.presentation.model.enums;

import com.fendaria.cgm.model.enums.TrendArrow;

public enum DexTrendArrow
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
    RateOutOfRange;
    
    static public DexTrendArrow fromInternal(TrendArrow arrow)
    {
        return DexTrendArrow.values()[arrow.ordinal()];
    }
}
