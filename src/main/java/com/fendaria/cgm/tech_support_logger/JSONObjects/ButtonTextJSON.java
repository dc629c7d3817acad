package com.fendaria.cgm.tech_support_logger.JSONObjects;

/**************************************************************************************************
 * A model class for representing a button tap:
 * {
 *     "ButtonText":"Save",
 *     "Version":"1.0"
 * }
 **************************************************************************************************/
@SuppressWarnings("FieldCanBeLocal") // fields are serialized by Gson
public class ButtonTextJSON extends JSONHelperBase{
    private String ButtonText;
    private String Version = "1.0";

    @SuppressWarnings("unused") // Used by gson
    private ButtonTextJSON(){

    }

    public ButtonTextJSON(String buttonText){
        ButtonText = buttonText;
    }
}
