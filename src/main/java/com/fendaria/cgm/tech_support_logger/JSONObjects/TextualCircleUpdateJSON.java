package com.fendaria.cgm.tech_support_logger.JSONObjects;

import com.fendaria.cgm.tech_support_logger.CircleStateLogType;

import java.util.List;

/**************************************************************************************************
 * A model class for representing the state of the circle widget when it shows text instead of an
 * EGV:
 * {
 *     "State" : "Warmup Circle",
 *     "ResourceId" : "warmup_text",
 *     "Indicators" : ["CalibrationBadge", "ShareOn"],
 *     "Version" : "1.0"
 * }
 **************************************************************************************************/
@SuppressWarnings("FieldCanBeLocal") // fields are serialized by Gson
public class TextualCircleUpdateJSON extends JSONHelperBase{
    private String State;
    private String ResourceId;
    private List<String> Indicators;
    private String Version = "1.0";

    @SuppressWarnings("unused") // Used by gson
    private TextualCircleUpdateJSON(){

    }

    public TextualCircleUpdateJSON(CircleStateLogType circleState, String resourceId, List<String> indicators){
        State = circleState.getLogSubtype().toString();
        ResourceId = resourceId;
        Indicators = indicators;
    }
}
