package com.fendaria.cgm.tech_support_logger.JSONObjects;

import com.fendaria.cgm.presentation.model.DexCgmStateInformation;

/**************************************************************************************************
 * A model class for representing the state of the QuickGlance widget.
 * {
 *     "State":"Default"
 *     "EGV":"115"
 *     "TrendArrow":"UP"
 * }
 **************************************************************************************************/
@SuppressWarnings("FieldCanBeLocal") // fields are serialized by Gson
public class QuickGlanceUpdateJSON extends JSONHelperBase{
    private String State;
    private String EGV;
    private String TrendArrow;

    @SuppressWarnings("unused") // Strictly used by Gson
    private QuickGlanceUpdateJSON(){

    }

    public QuickGlanceUpdateJSON(DexCgmStateInformation data){
        // data, its display state and its trend arrow must all be non-null, since toString is
        // called on each.
        State = data.getDisplayState().toString();
        // EGV is kept as text, so it serializes quoted, e.g. "115", unlike the numeric "EGV Value"
        // in EGVCircleUpdateJSON.
        EGV = String.valueOf(data.getEgv());
        TrendArrow = data.getTrendArrow().toString();
    }
}
