/*
 * Gson-serialized record of one bulk data post: the count-only constructor marks success, the
 * reason-and-count constructor marks failure, and both stamp the current AppClock seconds as a
 * Zulu ISO 8601 string.
 */
package com.fendaria.cgm.tech_support_logger.JSONObjects;

import com.fendaria.cgm.time.AppClock;
import com.fendaria.cgm.model.ISO8601DateConverter;

/**************************************************************************************************
 * A model class for representing the result of a bulk data post.
 *
 * Example:
 *          {
 *            "Status" : true,
 *            "NumberOfRecords" : 288,
 *            "Version" : "1.0",
 *            "Timestamp" : "2017-01-24T01:15:36Z",
 *            "FailureReason" : ""
 *          }
 *
 **************************************************************************************************/
public class BulkDataPostJSON extends JSONHelperBase{
    /**
     * Stays empty on success; only the failure constructor fills it.
     */
    String FailureReason = "";
    String Version = "1.0";
    int NumberOfRecords;
    boolean Status;
    String Timestamp;

    /**
     * Gson builds instances through this, so the field initializers above have already set
     * FailureReason and Version before JSON values overwrite them.
     */
    @SuppressWarnings("unused") // Used by gson
    private BulkDataPostJSON(){

    }

    public BulkDataPostJSON(int records){
        NumberOfRecords = records;
        Status = true;
        Timestamp = ISO8601DateConverter.getZuluISO8601DateFromUnixTime(AppClock.currentTimeSeconds());
    }

    public BulkDataPostJSON(String failureReason, int records){
        FailureReason = failureReason;
        NumberOfRecords = records;
        Status = false;
        Timestamp = ISO8601DateConverter.getZuluISO8601DateFromUnixTime(AppClock.currentTimeSeconds());
    }
}
