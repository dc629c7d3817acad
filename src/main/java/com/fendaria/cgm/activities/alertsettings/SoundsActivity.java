package com.fendaria.cgm.activities.alertsettings;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fendaria.cgm.activities.ActivitiesConnections;
import com.fendaria.cgm.activities.LocalizedSoundBuilder;
import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.activities.VibrationHandler;
import com.fendaria.cgm.activities.media.MediaHandler;
import com.fendaria.cgm.presentation.model.enums.AlertKind2;
import com.fendaria.cgm.settings.alerts.UserAlertSetting;
import com.fendaria.cgm.settings.alerts.AlertSettingBuilder;
import com.fendaria.cgm.settings.alerts.AlertSettings2;
import com.fendaria.cgm.settings.alerts.sounds.AlertSoundChoice;
import com.fendaria.cgm.model.enums.AlertSound;

/**
 * Lets the user pick the sound for one alert kind, named by the "alertType" extra, and stores it
 * when the screen closes. Playback needs a MediaHandler, which exists only between onResume and
 * onPause.
 */
public class SoundsActivity extends Activity implements MediaHandler.ErrorListener {
    MediaHandler m_mediaHandler;
    int m_currentSelectionIndex = 0;
    private final String TAG = SoundsActivity.class.getName();
    String m_currentSoundSelection = "";
    AlertKind2 m_alertKind = null;
    AlertSoundChoice m_alertSound = null;

    /**
     * Matches the name case-insensitively against the AlertKind2 values. With no match m_alertKind
     * stays null, and onCreate dereferences it, so callers must pass a known kind name.
     */
    private void configureAlertType(String alertType) {
        AlertKind2[] kinds = AlertKind2.values();
        int count = kinds.length;
        int kindIndex = 0;
        while (kindIndex < count) {
            AlertKind2 kind = kinds[kindIndex];
            if (kind.toString().equalsIgnoreCase(alertType)) {
                this.m_alertKind = kind;
                return;
            }
            ++kindIndex;
        }
    }

    /**
     * Does nothing if no sound was picked. Otherwise it copies the stored setting for the kind and
     * replaces only its sound. Kinds outside the six listed throw.
     */
    private void saveSelectedSound() {
        if (this.m_alertSound == null) {
            return;
        }
        AlertSettings2 alertSettings = ActivitiesConnections.instance().getCgmPresentationExtension().getAlertSettings();
        switch (this.m_alertKind) {
            case UrgentLowGlucose: {
                UserAlertSetting setting = new AlertSettingBuilder(alertSettings.getUrgentLow()).setAlertSound(this.m_alertSound).build();
                ActivitiesConnections.instance().getCgmPresentationExtension().updateAlertSettings(setting);
                return;
            }
            case UserSelectLowGlucose: {
                UserAlertSetting setting = new AlertSettingBuilder(alertSettings.getUserLow()).setAlertSound(this.m_alertSound).build();
                ActivitiesConnections.instance().getCgmPresentationExtension().updateAlertSettings(setting);
                return;
            }
            case UserSelectHighGlucose: {
                UserAlertSetting setting = new AlertSettingBuilder(alertSettings.getUserHigh()).setAlertSound(this.m_alertSound).build();
                ActivitiesConnections.instance().getCgmPresentationExtension().updateAlertSettings(setting);
                return;
            }
            case RateUpAlarm: {
                UserAlertSetting setting = new AlertSettingBuilder(alertSettings.getRiseRate()).setAlertSound(this.m_alertSound).build();
                ActivitiesConnections.instance().getCgmPresentationExtension().updateAlertSettings(setting);
                return;
            }
            case RateDownAlarm: {
                UserAlertSetting setting = new AlertSettingBuilder(alertSettings.getFallRate()).setAlertSound(this.m_alertSound).build();
                ActivitiesConnections.instance().getCgmPresentationExtension().updateAlertSettings(setting);
                return;
            }
            case OutOfRange: {
                UserAlertSetting setting = new AlertSettingBuilder(alertSettings.getNoData()).setAlertSound(this.m_alertSound).build();
                ActivitiesConnections.instance().getCgmPresentationExtension().updateAlertSettings(setting);
                return;
            }
        }
        throw new IllegalArgumentException("Unknown alert settings for sound update.");
    }

    /**
     * Back press and the back button both end here, so vibration is stopped and the pick saved on
     * either path.
     */
    @Override
    public void finish() {
        super.finish();
        VibrationHandler.cancelVibration();
        this.saveSelectedSound();
    }

    /**
     * Routed through finish so a back press also saves.
     */
    @Override
    public void onBackPressed() {
        this.finish();
    }

    public void onClickBack(View view) {
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_sounds);
        // A missing extra comes back as null. equalsIgnoreCase(null) is false, so the kind then
        // stays unset and no sound is preselected.
        String alertType = "";
        String currentSound = "";
        if (this.getIntent() != null) {
            alertType = this.getIntent().getStringExtra("alertType");
            currentSound = this.getIntent().getStringExtra("soundName");
            this.configureAlertType(alertType);
        }
        ListView soundsList = (ListView)this.findViewById(R.id.soundsList);
        // "None" is never listed; "Vibrate only" is left out for urgent low or without a vibrator
        String[] optionsList = VibrationHandler.hasVibrator() && !this.m_alertKind.equals(AlertKind2.UrgentLowGlucose) ? new String[AlertSoundChoice.values().length - 1] : new String[AlertSoundChoice.values().length - 2];
        int index = 0;
        AlertSoundChoice[] choices = AlertSoundChoice.values();
        int count = choices.length;
        int choiceIndex = 0;
        // Builds the list in enum order, skipping hidden choices, and records the index of the
        // current sound. Once every choice is visited, it installs the adapter and click handler
        // and returns.
        do {
            if (choiceIndex >= count) {
                final SoundsArrayAdapter adapter = new SoundsArrayAdapter(this, this, optionsList);
                soundsList.setAdapter(adapter);
                soundsList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                        int actualPositionInSoundsList;
                        AlertSoundChoice sound;
                        // Clicks between onPause and onResume are ignored, since there is no
                        // player.
                        if (SoundsActivity.this.m_mediaHandler == null) {
                            return;
                        }
                        SoundsActivity.this.m_currentSelectionIndex = position;
                        // Urgent low has no "Vibrate only" entry, so list positions are shifted by one
                        if (SoundsActivity.this.m_alertKind.equals(AlertKind2.UrgentLowGlucose)) {
                            actualPositionInSoundsList = position + 1;
                        } else {
                            actualPositionInSoundsList = position;
                        }
                        SoundsActivity.this.m_currentSoundSelection = AlertSoundChoice.values()[actualPositionInSoundsList].getAlertSoundString();
                        // The list is redrawn after m_currentSelectionIndex changes so the new
                        // selection shows.
                        adapter.notifyDataSetChanged();
                        // An unrecognised sound string is neither saved nor played.
                        if ((sound = AlertSoundChoice.fromString(SoundsActivity.this.m_currentSoundSelection)) == null) {
                            return;
                        }
                        // Vibrate only stops any preview still playing and vibrates instead.
                        if (sound.equals(AlertSoundChoice.VibrateOnly)) {
                            SoundsActivity.this.m_mediaHandler.stop();
                            SoundsActivity.this.m_alertSound = AlertSoundChoice.VibrateOnly;
                            VibrationHandler.vibrate();
                            return;
                        }
                        SoundsActivity.this.m_alertSound = sound;
                        // Needs an AlertSound constant with the same name as the choice; valueOf
                        // throws IllegalArgumentException otherwise.
                        SoundsActivity.this.m_mediaHandler.play(AlertSound.valueOf(sound.name()), 0);
                    }
                });
                return;
            }
            AlertSoundChoice choice = choices[choiceIndex];
            // Skips None always, VibrateOnly for urgent low or non-user alerts, and every choice
            // when the device has no vibrator.
            if ((choice.equals(AlertSoundChoice.VibrateOnly) && (this.m_alertKind.equals(AlertKind2.UrgentLowGlucose) || !this.m_alertKind.isUserAlert())) || choice.equals(AlertSoundChoice.None) || !VibrationHandler.hasVibrator()) {
                ++choiceIndex;
                continue;
            }
            // The case-insensitive match preselects the stored sound.
            if (choice.getAlertSoundString().equalsIgnoreCase(currentSound)) {
                this.m_currentSelectionIndex = index;
            }
            optionsList[index] = LocalizedSoundBuilder.getSoundString(choice.getAlertSoundString(), this.getBaseContext());
            ++index;
        } while (true);
    }

    @Override
    public void onMediaPlayerError(String error) {
    }

    /**
     * The handler is released and cleared here, and the click handler checks for null.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.m_mediaHandler.destroy();
        this.m_mediaHandler = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh handler each resume, pairing with its release in onPause.
        this.m_mediaHandler = new MediaHandler(this.TAG);
        this.m_mediaHandler.setMediaPlayerErrorListener(this);
    }
}
