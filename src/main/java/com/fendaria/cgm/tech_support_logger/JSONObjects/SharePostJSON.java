/*
 * Gson-serialized record of one Share post, built like the bulk post record: a count alone means
 * success, a reason plus count means failure, and each public constructor stamps the current
 * AppClock seconds as a Zulu ISO 8601 string.
 */
package com.fendaria.cgm.tech_support_logger.JSONObjects;

import com.fendaria.cgm.time.AppClock;
import com.fendaria.cgm.model.ISO8601DateConverter;

/**************************************************************************************************
 * A model class for representing the result of a Share post.
 *
 * Example:
 *          {
 *            "Status" : true,
 *            "NumberOfRecords" : 0,
 *            "Version" : "1.0",
 *            "Timestamp" : "2017-01-24T01:15:36Z",
 *            "FailureReason" : ""
 *          }
 *
 **************************************************************************************************/
public class SharePostJSON extends JSONHelperBase{
    String FailureReason = "";
    /**
     * The 0 default only survives Gson construction from JSON lacking this field; both public
     * constructors overwrite it.
     */
    int NumberOfRecords = 0;
    String Version = "1.0";
    boolean Status;
    String Timestamp;

    @SuppressWarnings("unused") // Used by gson
    private SharePostJSON(){

    }

    public SharePostJSON(int records){
        NumberOfRecords = records;
        Status = true;
        Timestamp = ISO8601DateConverter.getZuluISO8601DateFromUnixTime(AppClock.currentTimeSeconds());
    }

    public SharePostJSON(String failureReason, int records){
        // failureReason is stored as given, so a null would replace the empty default.
        FailureReason = failureReason;
        NumberOfRecords = records;
        Status = false;
        Timestamp = ISO8601DateConverter.getZuluISO8601DateFromUnixTime(AppClock.currentTimeSeconds());
    }
}
