package com.fendaria.cgm.share.webservice.jsonobjects;

/**
 * A point in time as the share server sends it: whole seconds since 1970 UTC.
 */
public class DateTimeType {
    private long SecondsSince1970;

    public long getSecondsSince1970() {
        return SecondsSince1970;
    }
}
