/*
 * Maps each alert sound that the server names by string to a sound file base name and a playback
 * length in seconds. It also converts to the internal AlertSound by position. fromString finds a
 * constant by its server string. toInternal indexes AlertSound.values() with this enum's ordinal,
 * so both enums have to list their sounds in the same order.
 */
package com.fendaria.cgm.presentation_supplement.model.enums;

import com.fendaria.cgm.model.enums.AlertSound;

/**
 * Enum of all possible sounds.  The server uses these string values to specify
 * the sound to use for alerts.<br/>
 * Each enum value also includes a file name field and a duration in seconds.
 */
public enum DexAlertSound
{
  /**
   * Arguments are the server string, the sound file name and the duration in seconds; None is the
   * only entry with a duration of 0.
   */
  VibrateOnly("Vibrate Only", "vibrate_only", 1),
  BabyCry("Baby Cry", "baby_cry", 19),
  Beep("Beep", "beep", 1),
  BlamoDings("Blamo Dings", "blamo_dings", 3),
  BuzzerAlarmClock("Buzzer Alarm Clock", "buzzer_alarm_clock_long", 29),
  Dinging("Dinging", "dinging", 3),
  Doorbell("Door Bell", "door_bell", 5),
  FallRate("Fall Rate", "fall_rate", 2),
  FiveOhSiren("Siren", "five_oh_siren", 30),
  HighAlert("High Alert", "high_alert", 2),
  High("High", "high", 3),
  LowAlert("Low Alert", "low_alert", 2),
  Low("Low", "low", 2),
  NerdAlert("Nerd Alert", "nerd_alert", 4),
  RiseRate("Rise Rate", "rise_rate", 1),
  ShortBeeps("Short Beeps", "short_beeps", 3),
  SignalLossAlert("Signal Loss Alert", "signal_loss_alert", 1),
  SonarHorn("Sonar Horn", "sonar_hort_horn", 8),
  Tacataca("Tacataca", "tacataca", 5),
  TruckSiren("Truck Siren", "truck_siren", 28),
  UhOh("Uh-oh", "uh_oh", 4),
  UrgentLowAlarm("Urgent Low Alarm", "urgent_low_alarm", 2),
  UrgentLow("Urgent Low", "urgent_low", 2),
  None("None", "none", 0),
  ;

  private String m_alertSoundServerString;
  private String m_alertSoundFileName;
  private int m_durationInSeconds;

  DexAlertSound(String alertSoundServerString, String alertSoundFileName, int durationInSeconds)
  {
    m_alertSoundServerString = alertSoundServerString;
    m_alertSoundFileName = alertSoundFileName;
    m_durationInSeconds = durationInSeconds;
  }

  public String getAlertSoundString()
  {
    return m_alertSoundServerString;
  }

  public String getAlertSoundFileName()
  {
    return m_alertSoundFileName;
  }

  public int getDurationInSeconds()
  {
    return m_durationInSeconds;
  }

  /**
   * Compares against each server string with exact, case-sensitive equals, so "beep" finds
   * nothing; no match, and also a null argument, gives null rather than an exception.
   */
  public static DexAlertSound fromString(String alertSoundServerString)
  {
    for(DexAlertSound sound : values())
    {
      if (sound.getAlertSoundString().equals(alertSoundServerString))
        return sound;
    }
    return null;
  }

  public AlertSound toInternal()
  {
    // Throws ArrayIndexOutOfBoundsException if AlertSound has fewer constants than this constant's
    // ordinal reaches.
    return AlertSound.values()[ordinal()];
  }
}
