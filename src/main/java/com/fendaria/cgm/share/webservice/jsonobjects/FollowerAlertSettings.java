/*
 * Groups four follower alerts, each holding an on/off flag, a threshold in mg/dL and a delay in
 * minutes, under fixed slots for fixed low, low, high and no data.
 */
package com.fendaria.cgm.share.webservice.jsonobjects;

/**
 * The alerts a follower gets for one subscription. Thresholds are in mg/dL.
 */
public class FollowerAlertSettings {
    public FollowerAlert FixedLowAlert;

    public FollowerAlert LowAlert;

    public FollowerAlert HighAlert;

    public FollowerAlert NoDataAlert;

    /**
     * Values are set only by the constructor and no setters exist, so changing one alert means
     * building a new FollowerAlert.
     */
    public static class FollowerAlert {
        private boolean Enabled;
        private int Threshold;
        private int DelayInMinutes;

        public FollowerAlert(boolean enabled, int threshold, int delayInMinutes) {
            Enabled = enabled;
            Threshold = threshold;
            DelayInMinutes = delayInMinutes;
        }

        public boolean isEnabled() {
            return Enabled;
        }

        public int getThreshold() {
            return Threshold;
        }

        public int getDelayInMinutes() {
            return DelayInMinutes;
        }
    }
}
