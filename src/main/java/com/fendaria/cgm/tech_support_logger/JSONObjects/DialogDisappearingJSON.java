package com.fendaria.cgm.tech_support_logger.JSONObjects;

/**************************************************************************************************
 * A model class for representing a dialog being dismissed, with how long it was shown:
 * {
 *     "Text":"Popup: Are you sure?",
 *     "DurationMilliseconds":4200,
 *     "Version":"1.0"
 * }
 **************************************************************************************************/
@SuppressWarnings("FieldCanBeLocal") // fields are serialized by Gson
public class DialogDisappearingJSON extends JSONHelperBase{
    private String Text;
    private long DurationMilliseconds;
    private String Version = "1.0";

    @SuppressWarnings("unused") // Used by gson
    private DialogDisappearingJSON(){

    }

    public DialogDisappearingJSON(String text, long milliseconds){
        Text = text;
        DurationMilliseconds = milliseconds;
    }
}
