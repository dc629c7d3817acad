package com.fendaria.cgm.share.webservice.jsonobjects;

import com.fendaria.cgm.model.enums.TrendArrow;

/**
 * Trend arrow as the share server numbers it: None 0 to RateOutOfRange 9.
 */
public enum ServerTrendArrow {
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

    public static ServerTrendArrow fromLocalTrendArrow(TrendArrow trendArrow) {
        return valueOf(trendArrow.name());
    }

    public int getServerEnumValue() {
        return ordinal();
    }
}
