package com.fendaria.cgm.tech_support_logger.JSONObjects;

import com.fendaria.cgm.model.enums.AlertKind;

/**************************************************************************************************
 * A model class for representing the user acknowledging an alert:
 * {
 *     "Name":"UrgentLowGlucose",
 *     "Version":"1.0"
 * }
 **************************************************************************************************/
@SuppressWarnings("FieldCanBeLocal") // fields are serialized by Gson
public class AlertAcknowledgedJSON extends JSONHelperBase{
    private String Name;
    private String Version = "1.0";

    @SuppressWarnings("unused") // Used by gson
    private AlertAcknowledgedJSON(){

    }

    public AlertAcknowledgedJSON(AlertKind alert){
        Name = alert.name();
    }
}
