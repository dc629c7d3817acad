/*
 * Shows the urgent-low alert's fixed level and current sound, and opens SoundsActivity to change
 * the sound. onResume rereads the stored sound each time, so a sound saved by SoundsActivity
 * appears on return. finish rebuilds the urgent-low properties from the stored values plus
 * m_urgentLowAlertSound, logs an analytics event and persists them.
 */
package com.fendaria.cgm.activities.alertsettings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fendaria.cgm.MMOLUtil;
import com.fendaria.cgm.activities.ActivitiesConnections;
import com.fendaria.cgm.activities.DexListNavView;
import com.fendaria.cgm.activities.LocalizedSoundBuilder;
import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.activities.SettingsUpdatedEventHandler;
import com.fendaria.cgm.presentation.model.enums.DexAlertKind;
import com.fendaria.cgm.presentation_supplement.model.DexAlertSettings;
import com.fendaria.cgm.presentation_supplement.model.DexUserAlertProperties;
import com.fendaria.cgm.presentation_supplement.model.enums.DexAlertSound;
import com.fendaria.cgm.model.enums.AlertKind;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class UrgentLowAlertSettingsActivity extends Activity {
    /**
     * Sound displayed and later written back. It is set on every resume from the stored urgent-low
     * properties.
     */
    private DexAlertSound m_urgentLowAlertSound;

    private void getAlertSettings() {
        DexAlertSettings alertSettings = ActivitiesConnections.instance().getCgmPresentationExtension().getAlertSettings();
        this.m_urgentLowAlertSound = alertSettings.getUrgentLow().getAlertSound();
    }

    private void setAlertSettings() {
        DexAlertSettings alertSettings = ActivitiesConnections.instance().getCgmPresentationExtension().getAlertSettings();
        DexUserAlertProperties urgentLow = alertSettings.getUrgentLow();
        // Every field except the sound is copied from the stored urgent-low properties, and the
        // alert type is set to UrgentLowGlucose.
        DexUserAlertProperties setting = new DexUserAlertProperties.Builder(urgentLow).setAlertType(DexAlertKind.UrgentLowGlucose).setIsDaytimeAlert(urgentLow.isDaytimeAlert()).setThreshold(urgentLow.getThreshold()).setRepeatTime(urgentLow.getRepeatTime()).setIsEnabled(urgentLow.isEnabled()).setAlertSound(this.m_urgentLowAlertSound).build();
        Map<String, String> params = new HashMap<String, String>();
        String resValue = this.getResources().getString(R.string.flurry_evt_AlertSet_UrgLowDay);
        params.put("enabled", setting.isEnabled() ? "1" : "0");
        params.put("theLimit", Integer.toString(setting.getThreshold()));
        params.put("repeat", Integer.toString(setting.getRepeatTime().getTotalMinutes()));
        params.put("sound", setting.getAlertSound().getAlertSoundString());
        FlurryAgent.logEvent(resValue, params);
        ActivitiesConnections.instance().getCgmPresentationExtension().updateAlertSettings(setting);
        // Notifies listeners only after the new properties are persisted.
        SettingsUpdatedEventHandler.onSettingsUpdated();
    }

    @Override
    public void finish() {
        super.finish();
        // Saves on every finish, even when nothing changed, after super.finish.
        this.setAlertSettings();
        // No enter animation for the next screen; this one slides out to the right.
        this.overridePendingTransition(0, R.anim.slide_out_right);
    }

    public void onClickSoundSettings(View view) {
        Intent intent = new Intent(this, SoundsActivity.class);
        // If this name resolves to DexAlertKind.UrgentLowGlucose, SoundsActivity leaves "Vibrate
        // only" out of its list.
        intent.putExtra("alertType", AlertKind.UrgentLowGlucose.toString());
        intent.putExtra("soundName", this.m_urgentLowAlertSound.getAlertSoundString());
        this.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fixed low level, converted to the current display units, alongside the unit label.
        String egvValue = MMOLUtil.getDisplayValue(DexAlertSettings.FixedLowAlarmLevel);
        String egvUnits = MMOLUtil.getEGVUnits();
        this.setContentView(R.layout.activity_urgent_low_alert_settings);
        TextView message = (TextView)this.findViewById(R.id.urgent_low_alarm_notify).findViewById(R.id.dex_list_end_text);
        // The layout's text acts as a format template, filled with the value and then the units.
        message.setText(String.format(message.getText().toString(), egvValue, egvUnits));
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.getAlertSettings();
        DexListNavView navigationView = (DexListNavView)this.findViewById(R.id.urgent_low_alarm_sound);
        // Shows the localized name of the sound just reread.
        navigationView.setEndText(LocalizedSoundBuilder.getSoundString(this.m_urgentLowAlertSound.getAlertSoundString(), this.getBaseContext()));
    }

}
