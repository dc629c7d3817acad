package com.fendaria.cgm.tech_support_logger.JSONObjects;

/**************************************************************************************************
 * A model class for representing the result of a server time check: {
 *     "Status":false,
 *     "ServerTime" : "2017-01-11T06:33:36Z",
 *     "DisplayTime" : "1484116416",
 *     "Delta" : 0,
 *     "FailureReason": "Not usable"
 *     "Version":"1.0"
 * }
 * Delta can be implied by server time and display time so it's only recorded for convenience.
 **************************************************************************************************/

@SuppressWarnings("FieldCanBeLocal") // fields are serialized by Gson
public class TimeChangeJSON extends JSONHelperBase{
    String FailureReason = "";
    boolean Status = true;
    String ServerTime = "";
    String DisplayTime = "";
    long Delta = 0;
    String Version = "1.0";


    @SuppressWarnings("unused") // Used by gson
    private TimeChangeJSON(){

    }

    /**
     * Success case: Status stays true and FailureReason stays empty from the initializers.
     */
    public TimeChangeJSON(long delta, String serverTime, String displayTime){
        Delta = delta;
        ServerTime = serverTime;
        DisplayTime = displayTime;
    }

    /**
     * Failure case: Delta stays 0, so a zero Delta alone does not mean the clocks agree; read
     * Status first.
     */
    public TimeChangeJSON(String reason, String serverTime, String displayTime){
        FailureReason = reason;
        Status = false;
        ServerTime = serverTime;
        DisplayTime = displayTime;
    }
}
