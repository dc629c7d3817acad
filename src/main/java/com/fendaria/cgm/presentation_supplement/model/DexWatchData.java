/*
 * Snapshot of what a watch screen needs: a filtered list of readings, the reading to display,
 * graph height, low and high alert levels with the high-alert switch, a time offset and whether to
 * show an invalid message. Every field is set once in the constructor and only read afterwards.
 * The reading list is cut there to glucose values from 39 to 401. isCurrentEGVInFuture compares
 * the newest kept reading with the current system time.
 */
package com.fendaria.cgm.presentation_supplement.model;

import com.fendaria.cgm.presentation.model.enums.DexTrendArrow;
import com.fendaria.cgm.time.SystemTime;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DexWatchData {

    private List<DexWatchEGV> m_watchEGVs;
    private DexWatchEGV         m_displayEGV;
    private int                 m_trendGraphHeight;
    private int                 m_lowAlertLevel;
    private int                 m_highAlertLevel;
    private boolean             m_highAlertEnabled;
    private long                m_time;
    private boolean             m_showInvalidMessage;

    public DexWatchData(final List<DexWatchEGV>  watchEGVs,
                        final DexWatchEGV          displayGlucose,
                        final int                  trendGraphHeight,
                        final int                  lowAlertLevel,
                        final int                  highAlertLevel,
                        final boolean              highAlertEnabled,
                        final long                 timeOffsetSeconds,
                        final boolean              showInvalidMessage)
    {
        // A null list becomes an empty one, so getEgvs never returns null and isCurrentEGVInFuture
        // needs no null check.
        m_watchEGVs               = cleanseInvalidEGVs(watchEGVs == null ? new ArrayList<DexWatchEGV>() : watchEGVs);
        // The display reading is stored as given, unfiltered, so it may be null or outside 39 to
        // 401; getTrendArrow covers the null case.
        m_displayEGV              = displayGlucose;
        m_trendGraphHeight        = trendGraphHeight;
        m_lowAlertLevel           = lowAlertLevel;
        m_highAlertLevel          = highAlertLevel;
        m_highAlertEnabled        = highAlertEnabled;
        // Stored as m_time and read back only through getTimeOffsetSeconds.
        m_time                    = timeOffsetSeconds;
        m_showInvalidMessage      = showInvalidMessage;
    }

    /**
     * Copies, in order, only readings with glucose from 39 to 401 inclusive; values 38, 39, 250,
     * 401 and 402, for example, leave 39, 250 and 401. The input list is not modified, and a null
     * element throws NullPointerException.
     */
    private static List<DexWatchEGV> cleanseInvalidEGVs(List<DexWatchEGV> impureEGVs) {
        List<DexWatchEGV> pureEGVs = new ArrayList<DexWatchEGV>();
        for(int index=0; index<impureEGVs.size(); index++) {
            DexWatchEGV watchEGV = impureEGVs.get(index);
            int glucoseValue = watchEGV.getGlucoseValue();
            if(glucoseValue >= 39 && glucoseValue <=401) {
                pureEGVs.add(watchEGV);
            }
        }
        return pureEGVs;
    }

    public  List<DexWatchEGV>   getEgvs()                { return m_watchEGVs;            }
    public  int                 getTrendGraphHeight()    { return m_trendGraphHeight;     }
    public  boolean             isHighAlertEnabled()     { return m_highAlertEnabled;     }
    public  int                 getHighAlertLevel()      { return m_highAlertLevel;       }
    public  int                 getLowAlertLevel()       { return m_lowAlertLevel;        }

    public DexTrendArrow getTrendArrow()
    {
        DexWatchEGV latestGlucose = this.getDisplayGlucose();
        // With no display reading the arrow is None rather than a NullPointerException.
        return latestGlucose == null ? DexTrendArrow.None : latestGlucose.getTrendArrow();
    }

    public  DexWatchEGV       getDisplayGlucose()      { return m_displayEGV;           }

    public long getTimeOffsetSeconds()
    {
        return m_time;
    }

    public boolean shouldShowInvalidMessage()
    {
        return m_showInvalidMessage;
    }

    /**
     * Treats the last entry of the filtered list as the newest reading. The result is true only
     * when its timestamp exceeds the current time in seconds by more than 60: with now at 1000, a
     * timestamp of 1061 gives true and 1060 gives false. An empty list gives false.
     */
    public boolean isCurrentEGVInFuture()
    {
        boolean result = false;

        if (!this.getEgvs().isEmpty())
        {
            DexWatchEGV currentGlucose = this.getEgvs().get(this.getEgvs().size() - 1);
            if (currentGlucose != null)
            {
                long currentTime = SystemTime.getCurrentSystemTime().getTimeInSeconds();
                long egvTime = currentGlucose.getUnixTimestamp();
                if (egvTime >  (currentTime + TimeUnit.MINUTES.toSeconds(1)))
                {
                    result = true;
                }
            }
        }
        return result;
    }
}
