package com.fendaria.cgm.tech_support_logger.JSONObjects;

/**************************************************************************************************
 * A model class for representing a low memory warning:
 * {
 *     "KilobytesFree":20480,
 *     "Version":"1.0"
 * }
 **************************************************************************************************/
@SuppressWarnings("FieldCanBeLocal") // fields are serialized by Gson
public class LowMemoryJSON extends JSONHelperBase{
    private int KilobytesFree;
    private String Version = "1.0";

    @SuppressWarnings("unused") // Used by gson
    private LowMemoryJSON(){

    }

    public LowMemoryJSON(int kilobytesFree){
        KilobytesFree = kilobytesFree;
    }
}
