package com.fendaria.cgm.tech_support_logger.JSONObjects;

import com.fendaria.cgm.presentation.model.DexCgmStateInformation;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**************************************************************************************************
 * A model class for representing the state of the EGV Circle widget when it sends updates as to
 * its status.
 * {
 *     "State" : "EGV Circle"
 *     "EGV Value" : 115
 *     "Trend Arrow" : "UP"
 *     "Indicators" : ["Error", "Signal Loss"]
 * }
 **************************************************************************************************/
public class EGVCircleUpdateJSON extends JSONHelperBase{
    private String State = "EGV Circle";
    /**
     * SerializedName makes the key "EGV Value" with a space, so this field can be renamed without
     * changing the output.
     */
    @SerializedName("EGV Value")
    private int EGVValue;
    @SerializedName("Trend Arrow")
    private String TrendArrow;
    private List<String> Indicators;

    @SuppressWarnings("unused") // Used by gson
    private EGVCircleUpdateJSON(){

    }

    public EGVCircleUpdateJSON(DexCgmStateInformation data, List<String> indicators){
        EGVValue = data.getEgv();
        TrendArrow = data.getTrendArrow().toString();
        // The list is kept by reference, so changes made to it before serialization appear in the
        // record. data must be non-null.
        Indicators = indicators;
    }
}
