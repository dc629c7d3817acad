/*
 * Translates a stored English sound or alert name into its display text by looking it up in the
 * app's string resources. Matching is exact and case-sensitive, and each known name maps to one
 * resource. The result depends only on the name and on the resources the given context resolves
 * against.
 */
package com.fendaria.cgm.activities;

import android.content.Context;

import com.fendaria.cgm.logging.AppLog;

public class LocalizedSoundBuilder
{
    /**
     * Returns the localized string, "None" as the same literal, or null for any name not listed. A
     * null name throws NullPointerException, as switching on a null String does.
     */
    public static String getSoundString(String name, Context context)
    {
        String sound;

        switch (name)
        {
            // "None" skips the resource lookup, so it is returned untranslated in every locale.
            case "None":
                sound = "None";
                break;
            case "Beep":
                // Example: "Beep" returns the alert_settings_text_beep text in the context's
                // locale, while "beep" or " Beep" fall to the default and return null.
                sound = context.getResources().getString(R.string.alert_settings_text_beep);
                break;
            case "Truck Siren":
                sound = context.getResources().getString(R.string.alert_settings_text_truck_siren);
                break;
            case "Buzzer Alarm Clock":
                sound = context.getResources().getString(R.string.alert_settings_text_alarm_clock);
                break;
            case "Tacataca":
                sound = context.getResources().getString(R.string.alert_settings_text_tacataca);
                break;
            case "Vibrate Only":
                sound = context.getResources().getString(R.string.alert_settings_text_vibrate_only);
                break;
            case "Baby Cry":
                sound = context.getResources().getString(R.string.alert_settings_text_baby_cry);
                break;
            case "Blamo Dings":
                sound = context.getResources().getString(R.string.alert_settings_text_blamo);
                break;
            case "Dinging":
                sound = context.getResources().getString(R.string.alert_settings_text_dinging);
                break;
            case "Door Bell":
                sound = context.getResources().getString(R.string.alert_settings_text_door_bell);
                break;
            case "Siren":
                sound = context.getResources().getString(R.string.alert_settings_text_siren);
                break;
            case "Short Beeps":
                sound = context.getResources().getString(R.string.alert_settings_text_short_beeps);
                break;
            case "Sonar Horn":
                sound = context.getResources().getString(R.string.alert_settings_text_sonar);
                break;
            case "Nerd Alert":
                sound = context.getResources().getString(R.string.alert_settings_text_nerd_alert);
                break;
            case "Uh-oh":
                sound = context.getResources().getString(R.string.alert_settings_text_uh_oh);
                break;
            // Near-identical names are separate cases: "Urgent Low Alarm" and "Urgent Low" read
            // different resources, as do "High Alert" and "High", and "Low Alert" and "Low".
            case "Urgent Low Alarm":
                sound = context.getResources().getString(R.string.alert_settings_text_urgent_low_alarm);
                break;
            case "Urgent Low":
                sound = context.getResources().getString(R.string.urgent_low_alarm_text);
                break;
            case "High Alert":
                sound = context.getResources().getString(R.string.alert_settings_text_high_alert);
                break;
            case "High":
                sound = context.getResources().getString(R.string.user_high_alert_text);
                break;
            case "Low Alert":
                sound = context.getResources().getString(R.string.alert_settings_text_low_alert);
                break;
            case "Low":
                sound = context.getResources().getString(R.string.user_low_alert_text);
                break;
            case "Rise Rate":
                sound = context.getResources().getString(R.string.rise_rate_text);
                break;
            case "Fall Rate":
                sound = context.getResources().getString(R.string.fall_rate_text);
                break;
            case "Signal Loss Alert":
                sound = context.getResources().getString(R.string.signal_loss_alert_text);
                break;
            // Any other name is logged as an error with the name included, and null is returned
            // rather than a fallback string.
            default:
                sound = null;
                AppLog.e("Alert Sound", "Sound not found: " + name);
                break;
        }

        return sound;
    }
}
