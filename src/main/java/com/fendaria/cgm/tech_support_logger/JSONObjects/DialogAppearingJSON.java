package com.fendaria.cgm.tech_support_logger.JSONObjects;

/**************************************************************************************************
 * A model class for representing a dialog being shown:
 * {
 *     "Text":"Popup: Are you sure?",
 *     "Version":"1.0"
 * }
 **************************************************************************************************/
@SuppressWarnings("FieldCanBeLocal") // fields are serialized by Gson
public class DialogAppearingJSON extends JSONHelperBase{
    private String Text;
    private String Version = "1.0";

    @SuppressWarnings("unused") // Used by gson
    private DialogAppearingJSON(){

    }

    public DialogAppearingJSON(String text){
        Text = text;
    }
}
