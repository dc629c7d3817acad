package com.fendaria.cgm.tech_support_logger.JSONObjects;

/**************************************************************************************************
 * A model class for representing a screen being closed, with how long it was open:
 * {
 *     "ScreenName":"Settings",
 *     "ScreenType":"Activity",
 *     "DurationSeconds":35,
 *     "Version":"1.0"
 * }
 **************************************************************************************************/
@SuppressWarnings("FieldCanBeLocal") // fields are serialized by Gson
public class ScreenDisappearingJSON extends JSONHelperBase{
    private String ScreenName;
    private String ScreenType;
    private long DurationSeconds;
    private String Version = "1.0";

    @SuppressWarnings("unused") // Used by gson
    private ScreenDisappearingJSON(){

    }

    public ScreenDisappearingJSON(String screenName, String typeOfScreen, long seconds){
        ScreenName = screenName;
        ScreenType = typeOfScreen;
        DurationSeconds = seconds;
    }
}
