/*
 * Lists the alert sounds available for one alert kind, previews the tapped sound or vibration, and
 * writes the pick into that kind's stored properties when the screen closes. The caller passes the
 * kind and the current sound name as the intent extras "alertType" and "soundName". onCreate
 * resolves the kind, builds the localized list and marks the current sound. A MediaHandler exists
 * only between onResume and onPause, and taps while it is absent are ignored. finish, reached from
 * both back paths, stops vibration and saves m_alertSound if a sound was tapped.
 */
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
import com.fendaria.cgm.presentation.model.enums.DexAlertKind;
import com.fendaria.cgm.presentation_supplement.model.DexAlertSettings;
import com.fendaria.cgm.presentation_supplement.model.DexUserAlertProperties;
import com.fendaria.cgm.presentation_supplement.model.enums.DexAlertSound;
import com.fendaria.cgm.model.enums.AlertSound;

public class SoundsActivity extends Activity implements MediaHandler.ErrorListener {
    MediaHandler m_mediaHandler;
    /**
     * Position in the displayed list, not in DexAlertSound.values(). It starts at the current
     * sound and follows taps.
     */
    int m_currentSelectionIndex = 0;
    private final String TAG = SoundsActivity.class.getName();
    /**
     * Sound string of the last tapped entry, empty until a tap.
     */
    String m_currentSoundSelection = "";
    DexAlertKind m_alertKind = null;
    /**
     * Sound picked during this visit. It stays null until a tap, so leaving without one saves
     * nothing.
     */
    DexAlertSound m_alertSound = null;

    /**
     * Matches the name case-insensitively against the DexAlertKind values. With no match m_alertKind
     * stays null, and onCreate dereferences it, so callers must pass a known kind name.
     */
    private void configureAlertType(String alertType) {
        DexAlertKind[] kinds = DexAlertKind.values();
        int count = kinds.length;
        int kindIndex = 0;
        while (kindIndex < count) {
            DexAlertKind kind = kinds[kindIndex];
            if (kind.toString().equalsIgnoreCase(alertType)) {
                this.m_alertKind = kind;
                return;
            }
            ++kindIndex;
        }
    }

    private void saveSelectedSound() {
        if (this.m_alertSound == null) {
            return;
        }
        // Each case copies the stored properties for its alert kind, changes only the sound, and
        // persists the result.
        DexAlertSettings alertSettings = ActivitiesConnections.instance().getCgmPresentationExtension().getAlertSettings();
        switch (this.m_alertKind) {
            case UrgentLowGlucose: {
                DexUserAlertProperties setting = new DexUserAlertProperties.Builder(alertSettings.getUrgentLow()).setAlertSound(this.m_alertSound).build();
                ActivitiesConnections.instance().getCgmPresentationExtension().updateAlertSettings(setting);
                return;
            }
            case UserSelectLowGlucose: {
                DexUserAlertProperties setting = new DexUserAlertProperties.Builder(alertSettings.getUserLow()).setAlertSound(this.m_alertSound).build();
                ActivitiesConnections.instance().getCgmPresentationExtension().updateAlertSettings(setting);
                return;
            }
            case UserSelectHighGlucose: {
                DexUserAlertProperties setting = new DexUserAlertProperties.Builder(alertSettings.getUserHigh()).setAlertSound(this.m_alertSound).build();
                ActivitiesConnections.instance().getCgmPresentationExtension().updateAlertSettings(setting);
                return;
            }
            case RateUpAlarm: {
                DexUserAlertProperties setting = new DexUserAlertProperties.Builder(alertSettings.getRiseRate()).setAlertSound(this.m_alertSound).build();
                ActivitiesConnections.instance().getCgmPresentationExtension().updateAlertSettings(setting);
                return;
            }
            case RateDownAlarm: {
                DexUserAlertProperties setting = new DexUserAlertProperties.Builder(alertSettings.getFallRate()).setAlertSound(this.m_alertSound).build();
                ActivitiesConnections.instance().getCgmPresentationExtension().updateAlertSettings(setting);
                return;
            }
            case OutOfRange: {
                DexUserAlertProperties setting = new DexUserAlertProperties.Builder(alertSettings.getNoData()).setAlertSound(this.m_alertSound).build();
                ActivitiesConnections.instance().getCgmPresentationExtension().updateAlertSettings(setting);
                return;
            }
        }
        // Reached for any resolved kind that has no case above.
        throw new IllegalArgumentException("Unknown alert settings for sound update.");
    }

    @Override
    public void finish() {
        // Cancels vibration so a VibrateOnly preview does not outlast the screen.
        super.finish();
        VibrationHandler.cancelVibration();
        // The save runs after super.finish, and the calling screens reread the settings in their
        // onResume.
        this.saveSelectedSound();
    }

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
        String alertType = "";
        String currentSound = "";
        if (this.getIntent() != null) {
            // Either extra is null if the caller did not supply it. In that case
            // configureAlertType finds no match.
            alertType = this.getIntent().getStringExtra("alertType");
            currentSound = this.getIntent().getStringExtra("soundName");
            this.configureAlertType(alertType);
        }
        ListView soundsList = (ListView)this.findViewById(R.id.soundsList);
        // "None" is never listed; "Vibrate only" is left out for urgent low, non-user alerts or
        // without a vibrator
        String[] optionsList = !this.isVibrateOnlyHidden() ? new String[DexAlertSound.values().length - 1] : new String[DexAlertSound.values().length - 2];
        int index = 0;
        DexAlertSound[] choices = DexAlertSound.values();
        int count = choices.length;
        int choiceIndex = 0;
        do {
            if (choiceIndex >= count) {
                // Reached on the pass where choiceIndex equals count, so the adapter gets the
                // fully filled array.
                final SoundsArrayAdapter adapter = new SoundsArrayAdapter(this, this, optionsList);
                soundsList.setAdapter(adapter);
                soundsList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                        int actualPositionInSoundsList;
                        DexAlertSound sound;
                        // The handler is null between onPause and the next onResume.
                        if (SoundsActivity.this.m_mediaHandler == null) {
                            return;
                        }
                        SoundsActivity.this.m_currentSelectionIndex = position;
                        // Without a "Vibrate only" entry, list positions are shifted by one
                        if (SoundsActivity.this.isVibrateOnlyHidden()) {
                            actualPositionInSoundsList = position + 1;
                        } else {
                            actualPositionInSoundsList = position;
                        }
                        SoundsActivity.this.m_currentSoundSelection = DexAlertSound.values()[actualPositionInSoundsList].getAlertSoundString();
                        // Redraws the list so the adapter can reflect the new selection.
                        adapter.notifyDataSetChanged();
                        if ((sound = DexAlertSound.fromString(SoundsActivity.this.m_currentSoundSelection)) == null) {
                            return;
                        }
                        if (sound.equals(DexAlertSound.VibrateOnly)) {
                            // Stops any playing preview before vibrating.
                            SoundsActivity.this.m_mediaHandler.stop();
                            SoundsActivity.this.m_alertSound = DexAlertSound.VibrateOnly;
                            VibrationHandler.vibrate();
                            return;
                        }
                        SoundsActivity.this.m_alertSound = sound;
                        // AlertSound.valueOf needs a constant with the same name as the
                        // DexAlertSound, or it throws IllegalArgumentException.
                        SoundsActivity.this.m_mediaHandler.play(AlertSound.valueOf(sound.name()), 0);
                    }
                });
                return;
            }
            DexAlertSound choice = choices[choiceIndex];
            // Skips None always, and VibrateOnly for urgent low, non-user alerts or when the device
            // has no vibrator.
            if ((choice.equals(DexAlertSound.VibrateOnly) && this.isVibrateOnlyHidden()) || choice.equals(DexAlertSound.None)) {
                ++choiceIndex;
                continue;
            }
            // The match ignores case. index counts only listed entries, so the marked position
            // matches the list.
            if (choice.getAlertSoundString().equalsIgnoreCase(currentSound)) {
                this.m_currentSelectionIndex = index;
            }
            optionsList[index] = LocalizedSoundBuilder.getSoundString(choice.getAlertSoundString(), this.getBaseContext());
            ++index;
            ++choiceIndex;
        } while (true);
    }

    final boolean isVibrateOnlyHidden() {
        // Dereferences m_alertKind, so a kind must have been resolved before this is called.
        return this.m_alertKind.equals(DexAlertKind.UrgentLowGlucose) || !this.m_alertKind.isUserAlert() || !VibrationHandler.hasVibrator();
    }

    /**
     * Playback errors are ignored.
     */
    @Override
    public void onMediaPlayerError(String error) {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the player when the screen leaves the foreground. Clearing the field makes list
        // taps no-ops until resume.
        this.m_mediaHandler.destroy();
        this.m_mediaHandler = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh handler is needed on every resume because onPause destroyed the previous one.
        this.m_mediaHandler = new MediaHandler(this.TAG);
        this.m_mediaHandler.setMediaPlayerErrorListener(this);
    }
}
