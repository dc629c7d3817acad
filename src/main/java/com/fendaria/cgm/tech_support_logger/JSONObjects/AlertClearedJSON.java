package com.fendaria.cgm.tech_support_logger.JSONObjects;

import com.fendaria.cgm.model.enums.AlertKind;

/**************************************************************************************************
 * A model class for representing an alert being cleared:
 * {
 *     "Name":"UrgentLowGlucose",
 *     "Version":"1.0"
 * }
 **************************************************************************************************/
@SuppressWarnings("FieldCanBeLocal") // fields are serialized by Gson
public class AlertClearedJSON extends JSONHelperBase{
    private String Name;
    private String Version = "1.0";

    @SuppressWarnings("unused") // Used by gson
    private AlertClearedJSON(){

    }

    public AlertClearedJSON(AlertKind alert){
        Name = alert.name();
    }
}
