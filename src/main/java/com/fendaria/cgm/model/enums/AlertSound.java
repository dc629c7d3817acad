/*
 * Names the selectable alert sounds. Each pairs a display-style string, used to match server
 * values, with a resource file name. fromString maps a server string back to a constant, and
 * getDefaultAlertSound gives the fallback that UserAlertProperties.getAlertSound returns when no
 * sound is stored.
 */
package com.fendaria.cgm.model.enums;

//======================================================================================================================
// AlertSound
//======================================================================================================================
public enum AlertSound {

    VibrateOnly("Vibrate Only", "vibrate_only"),
    BabyCry("Baby Cry", "baby_cry"),
    Beep("Beep", "beep"),
    BlamoDings("Blamo Dings", "blamo_dings"),
    BuzzerAlarmClock("Buzzer Alarm Clock", "buzzer_alarm_clock_long"),
    Dinging("Dinging", "dinging"),
    Doorbell("Door Bell", "door_bell"),
    FallRate("Fall Rate", "fall_rate"),
    FiveOhSiren("Siren", "five_oh_siren"),
    HighAlert("High Alert", "high_alert"),
    High("High", "high"),
    LowAlert("Low Alert", "low_alert"),
    Low("Low", "low"),
    NerdAlert("Nerd Alert", "nerd_alert"),
    RiseRate("Rise Rate", "rise_rate"),
    ShortBeeps("Short Beeps", "short_beeps"),
    SignalLossAlert("Signal Loss Alert", "signal_loss_alert"),
    SonarHorn("Sonar Horn", "sonar_hort_horn"),
    Tacataca("Tacataca", "tacataca"),
    TruckSiren("Truck Siren", "truck_siren"),
    UhOh("Uh-oh", "uh_oh"),
    UrgentLowAlarm("Urgent Low Alarm", "urgent_low_alarm"),
    UrgentLow("Urgent Low", "urgent_low"),
    None("None", "none");

    /**
     * Matched exactly by fromString. These strings differ from the constant names in places:
     * Doorbell's is "Door Bell" and FiveOhSiren's is "Siren".
     */
    private String m_alertSoundServerString;
    /**
     * The file name, which fromString never consults.
     */
    private String m_alertSoundFileName;

    //------------------------------------------------------------------------------------------------------------------
    AlertSound(String alertSoundServerString, String alertSoundFileName) {
        m_alertSoundServerString = alertSoundServerString;
        m_alertSoundFileName = alertSoundFileName;
    }

    //------------------------------------------------------------------------------------------------------------------
    public static AlertSound fromString(String alertSoundServerString) {
        // Scans in declaration order with case-sensitive equality. An unknown, differently cased
        // or null input returns null, so callers must handle a failed match.
        for(AlertSound alertSound : AlertSound.values()) {
                if(alertSound.getAlertSoundString().equals(alertSoundServerString)){
                    return alertSound;
                }
          }

        return null;
    }

    //------------------------------------------------------------------------------------------------------------------
    public static AlertSound getDefaultAlertSound() {
        // Beep; changing this changes what every UserAlertProperties without a stored sound
        // reports.
        return Beep;
    }

    //------------------------------------------------------------------------------------------------------------------
    public final String getAlertSoundFileName() {
        return m_alertSoundFileName;
    }

    //------------------------------------------------------------------------------------------------------------------
    public final String getAlertSoundString() {
        return m_alertSoundServerString;
    }
}
