package com.fendaria.cgm.tech_support_logger.JSONObjects;

/**************************************************************************************************
 * A model class for representing the phone's battery state:
 * {
 *     "IsCharging":false,
 *     "Level":85,
 *     "Version":"1.0"
 * }
 **************************************************************************************************/
@SuppressWarnings("FieldCanBeLocal") // fields are serialized by Gson
public class BatteryStatusJSON extends JSONHelperBase{
    private boolean IsCharging;
    private int Level;
    private String Version = "1.0";

    @SuppressWarnings("unused") // Used by gson
    private BatteryStatusJSON(){

    }

    public BatteryStatusJSON(boolean isCharging, int level){
        IsCharging = isCharging;
        Level = level;
    }
}
