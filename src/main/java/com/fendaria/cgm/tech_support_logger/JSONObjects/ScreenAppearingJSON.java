package com.fendaria.cgm.tech_support_logger.JSONObjects;

/**************************************************************************************************
 * A model class for representing a screen being shown:
 * {
 *     "ScreenName":"Settings",
 *     "ScreenType":"Activity",
 *     "Version":"1.0"
 * }
 **************************************************************************************************/
@SuppressWarnings("FieldCanBeLocal") // fields are serialized by Gson
public class ScreenAppearingJSON extends JSONHelperBase{
    private String ScreenName;
    private String ScreenType;
    private String Version = "1.0";

    @SuppressWarnings("unused") // Used by gson
    private ScreenAppearingJSON(){

    }

    public ScreenAppearingJSON(String screenName, String typeOfScreen){
        ScreenName = screenName;
        ScreenType = typeOfScreen;
    }
}
