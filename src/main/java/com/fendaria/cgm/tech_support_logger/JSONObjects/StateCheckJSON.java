package com.fendaria.cgm.tech_support_logger.JSONObjects;

/**************************************************************************************************
 * A model class for representing the result of a state check:
 * {
 *     "StateCheck":"...",
 *     "Version":"1.0"
 * }
 **************************************************************************************************/
@SuppressWarnings("FieldCanBeLocal") // fields are serialized by Gson
public class StateCheckJSON extends JSONHelperBase{
    private String StateCheck;
    private String Version = "1.0";

    @SuppressWarnings("unused") // Used by gson
    private StateCheckJSON(){

    }

    public StateCheckJSON(String stateCheck){
        StateCheck = stateCheck;
    }
}
