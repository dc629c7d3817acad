package com.fendaria.cgm.share.webservice.jsonobjects;

import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.model.Glucose;
import com.fendaria.cgm.model.enums.TrendArrow;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * The Server EGV class represents an EGV object
 * that the server recognizes. It is intended to be
 * serialized to JSON.
 */
public class ServerEGV {
    private String DT;
    private String ST;
    private int Trend;
    private int Value;

    private ServerEGV(int glucoseValue, TrendArrow trendArrow, SystemTime systemTimeOfEGV) {
        Value = glucoseValue;
        Trend = ServerTrendArrow.fromLocalTrendArrow(trendArrow).getServerEnumValue();
        ST = stringifyTime(systemTimeOfEGV.getTimeInSeconds());

        // The DT time represents the local time, which needs to take into account the timezone
        TimeZone timezone = Calendar.getInstance().getTimeZone();
        // The offset is taken at the reading's own instant, not now, so a reading taken before a
        // daylight-saving change still gets the offset that applied when it was taken.
        long offset = timezone.getOffset(TimeUnit.SECONDS.toMillis(systemTimeOfEGV.getTimeInSeconds()));
        // DT is the UTC seconds shifted by the zone offset, e.g. an offset of -18000000 ms
        // subtracts 18000 s, so the value reads as local wall-clock time.
        long dtTimeInSeconds = systemTimeOfEGV.getTimeInSeconds() + TimeUnit.MILLISECONDS.toSeconds(offset);
        DT = stringifyTime(dtTimeInSeconds);
    }

    public static ServerEGV fromLocalEGV(Glucose egv) {
        SystemTime egvTime = egv.getSystemTimeStamp();

        return new ServerEGV(egv.getGlucoseValue(), egv.getTrendArrow(), egvTime);
    }

    public String getST() {
        return ST;
    }

    private String stringifyTime(long systemTimeInSeconds) {
        // Produces "/Date(<milliseconds>)/", e.g. 2 seconds gives "/Date(2000)/".
        return "/Date(" + TimeUnit.SECONDS.toMillis(systemTimeInSeconds) + ")/";
    }
}
