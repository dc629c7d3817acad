package com.fendaria.cgm.tech_support_logger.JSONObjects;

import com.google.gson.Gson;

/**************************************************************************************************
 * Base class for the tech support log entries: Gson writes every field of the subclass under its
 * own name.
 **************************************************************************************************/
public abstract class JSONHelperBase {

    public String toJSON(){
        return new Gson().toJson(this);
    }
}
