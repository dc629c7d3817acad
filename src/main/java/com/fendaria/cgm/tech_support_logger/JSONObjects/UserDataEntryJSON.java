package com.fendaria.cgm.tech_support_logger.JSONObjects;

/**************************************************************************************************
 * A model class for representing a value entered by the user:
 * {
 *     "Key":"HighAlertThreshold",
 *     "Value":"200",
 *     "Version":"1.0"
 * }
 **************************************************************************************************/
@SuppressWarnings("FieldCanBeLocal") // fields are serialized by Gson
public class UserDataEntryJSON extends JSONHelperBase{
    private String Key;
    private String Value;
    private String Version = "1.0";

    @SuppressWarnings("unused") // Used by gson
    private UserDataEntryJSON(){

    }

    public UserDataEntryJSON(String key, String value){
        Key = key;
        Value = value;
    }
}
