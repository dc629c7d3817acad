package com.fendaria.cgm.model;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.ISODateTimeFormat;

/**
 * Formats Unix times (seconds) as ISO-8601 text, e.g. 2017-01-11T06:33:36Z.
 */
public final class ISO8601DateConverter
{
    private ISO8601DateConverter()
    {
    }

    /**
     * @return The time in UTC, ending in "Z".
     */
    public static String getZuluISO8601DateFromUnixTime(long unixTimeSeconds)
    {
        return ISODateTimeFormat.dateTimeNoMillis().print(new DateTime(unixTimeSeconds * 1000L, DateTimeZone.UTC));
    }

    /**
     * @return The time in the device's time zone, ending in its offset, e.g. +01:00.
     */
    public static String getLocalISO8601DateFromUnixTime(long unixTimeSeconds)
    {
        return ISODateTimeFormat.dateTimeNoMillis().print(new DateTime(unixTimeSeconds * 1000L, DateTimeZone.getDefault()));
    }
}
