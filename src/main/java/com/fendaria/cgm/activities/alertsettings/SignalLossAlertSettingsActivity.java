/*
 * Edits the signal-loss alert, which is stored as the "no data" alert properties. The screen has
 * an on/off switch, a repeat-time dialog with hour and minute wheels, and a link to the sound
 * picker. onResume loads the stored properties into the views, seeds the wheel defaults, and only
 * then installs the switch callback. Every change takes the same path: a new properties object is
 * built from m_settings, saveSettings logs and persists it, and loadSettings reads it back so the
 * views show what was stored. m_settings, m_currentHourValue and m_currentMinuteValue are shared
 * by the lifecycle methods, the switch callback and the dialog.
 */
package com.fendaria.cgm.activities.alertsettings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.fendaria.cgm.activities.ActivitiesConnections;
import com.fendaria.cgm.activities.CustomIntegerNumericWheelAdapter;
import com.fendaria.cgm.activities.CustomViewUtil;
import com.fendaria.cgm.activities.DexDialogBuilder;
import com.fendaria.cgm.activities.DexListNavView;
import com.fendaria.cgm.activities.DexListSwitchView;
import com.fendaria.cgm.activities.LocalizedSoundBuilder;
import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.activities.SettingsUpdatedEventHandler;
import com.fendaria.cgm.activities.WheelView;
import com.fendaria.cgm.presentation_supplement.model.DexUserAlertProperties;
import com.fendaria.cgm.time.TimeSpan;
import com.fendaria.cgm.model.enums.AlertKind;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class SignalLossAlertSettingsActivity extends Activity {
    /**
     * Current no-data alert properties. Each change replaces the object through the builder rather
     * than mutating it. The field is null until the first loadSettings.
     */
    DexUserAlertProperties m_settings;
    DexListSwitchView m_switchView;
    private DexListNavView m_repeatTimeView;
    private DexListNavView m_soundView;
    int[] m_hourValues;
    int[] m_minuteValues;
    /**
     * Minute values that the wheel shows instead of m_minuteValues once it has been scrolled
     * backward from its first entry.
     */
    int[] m_minuteAlternateValues;
    /**
     * Hour and minute split of the stored repeat time. They place the wheels when the dialog opens
     * and are written only by setCurrentRepeatDefaults.
     */
    int m_currentHourValue = 0;
    int m_currentMinuteValue = 0;

    final void loadSettings() {
        // Reads from the presentation extension on every call, so a value saved elsewhere, such as
        // a sound picked in SoundsActivity, shows up when this screen resumes.
        this.m_settings = ActivitiesConnections.instance().getCgmPresentationExtension().getAlertSettings().getNoData();
        this.m_switchView.setSwitchChecked(this.m_settings.isEnabled());
        this.m_repeatTimeView.setEndText(CustomViewUtil.formatAlertRepeatValue(this, this.m_settings.getRepeatTime().getTotalMinutes()));
        this.m_soundView.setEndText(LocalizedSoundBuilder.getSoundString(this.m_settings.getAlertSound().getAlertSoundString(), this.getBaseContext()));
    }

    final void saveSettings() {
        Map<String, String> params = new HashMap<String, String>();
        // The event name comes from a string resource. The params also carry the threshold, which
        // this screen never changes.
        String resValue = this.getResources().getString(R.string.flurry_evt_AlertSet_NoDataDay);
        params.put("enabled", this.m_settings.isEnabled() ? "1" : "0");
        params.put("theLimit", Integer.toString(this.m_settings.getThreshold()));
        params.put("repeat", Integer.toString(this.m_settings.getRepeatTime().getTotalMinutes()));
        params.put("sound", this.m_settings.getAlertSound().getAlertSoundString());
        FlurryAgent.logEvent(resValue, params);
        // Persists before notifying listeners, so anything reacting to the update reads the new
        // values.
        ActivitiesConnections.instance().getCgmPresentationExtension().updateAlertSettings(this.m_settings);
        SettingsUpdatedEventHandler.onSettingsUpdated();
    }

    /**
     * Splits the stored repeat time into wheel positions: 75 minutes gives hour 1 and minute 15. A
     * part that works out to zero is not written, so 40 minutes sets minute 40 and leaves the hour
     * field at its previous value (0 at first).
     */
    private void setCurrentRepeatDefaults() {
        int repeatMinutes = this.m_settings.getRepeatTime().getTotalMinutes();
        if (repeatMinutes >= 60) {
            this.m_currentHourValue = repeatMinutes / 60;
        }
        if (repeatMinutes % 60 > 0) {
            this.m_currentMinuteValue = repeatMinutes % 60;
        }
    }

    /**
     * Receives the hour wheel's index and the chosen minutes from the Save button. The hour index
     * equals the hour count because m_hourValues runs 0 to 4 in order. For example, 1 and 15 give
     * 75 minutes.
     */
    final void updateDuration(int selectedHourValue, int selectedMinuteValue) {
        TimeSpan timeSpan = TimeSpan.FromMinutes(selectedHourValue * 60 + selectedMinuteValue);
        // A zero duration turns the alert off and falls back to a 20 minute repeat time
        boolean enabled = timeSpan.getTotalMinutes() != 0 ? this.m_settings.isEnabled() : false;
        // The builder copies every other property from the current settings. For example, 0 hours
        // and 0 minutes give a disabled alert with a 20-minute repeat time.
        this.m_settings = new DexUserAlertProperties.Builder(this.m_settings).setIsEnabled(enabled).setRepeatTime(timeSpan.getTotalMinutes() == 0 ? TimeSpan.FromMinutes(20) : timeSpan).build();
        // Saves and then reloads, so the row text shows the value that was actually stored.
        this.saveSettings();
        this.loadSettings();
    }

    public void onClickAlert(View view) {
        // Only flips the view. The save happens in the switch callback installed by onResume.
        this.m_switchView.setSwitchChecked(!this.m_switchView.isSwitchChecked());
    }

    public void onClickNotifyForMoreThan(View view) {
        DexDialogBuilder dialog = new DexDialogBuilder(this).setContentLayout(R.layout.dialog_time_duration, new DexDialogBuilder.OnCustomLayout(){

            @Override
            public void onLayout(ViewGroup contentLayout) {
                final WheelView hourWheel = (WheelView)contentLayout.findViewById(R.id.dex_time_wheel_one);
                final WheelView minuteWheel = (WheelView)contentLayout.findViewById(R.id.dex_time_wheel_two);
                // The wheel index equals the hour value because m_hourValues holds 0 to 4 in
                // order.
                hourWheel.setViewAdapter(new CustomIntegerNumericWheelAdapter(SignalLossAlertSettingsActivity.this, SignalLossAlertSettingsActivity.this.m_hourValues, 0));
                hourWheel.setCurrentIndex(SignalLossAlertSettingsActivity.this.m_currentHourValue);
                hourWheel.setCyclic(true);
                minuteWheel.setViewAdapter(new CustomIntegerNumericWheelAdapter(SignalLossAlertSettingsActivity.this, SignalLossAlertSettingsActivity.this.m_minuteValues, 0));
                minuteWheel.setCurrentIndex(CustomViewUtil.getStandardTimeValueIndex(SignalLossAlertSettingsActivity.this.m_currentMinuteValue));
                minuteWheel.setCyclic(true);
                // Moves that stay within indices 0 to 11 change nothing. Moving forward from 11 or
                // from 1 reinstalls m_minuteValues, and moving backward from 0 installs
                // m_minuteAlternateValues. In each case the new index comes from
                // m_currentMinuteValue, which was set at resume, not from the wheel's position.
                minuteWheel.addChangingListener(new WheelView.OnWheelChangedListener(){

                    @Override
                    public void onChanged(WheelView wheel, int oldValue, int newValue) {
                        if (newValue == oldValue) return;
                        if (newValue <= 11 && oldValue <= 11) return;
                        if (newValue > oldValue) {
                            if (oldValue == 11) {
                                wheel.setViewAdapter(new CustomIntegerNumericWheelAdapter(SignalLossAlertSettingsActivity.this, SignalLossAlertSettingsActivity.this.m_minuteValues, 0));
                                wheel.setCurrentIndex(CustomViewUtil.getStandardTimeValueIndex(SignalLossAlertSettingsActivity.this.m_currentMinuteValue));
                                return;
                            }
                            if (oldValue != 1) return;
                            wheel.setViewAdapter(new CustomIntegerNumericWheelAdapter(SignalLossAlertSettingsActivity.this, SignalLossAlertSettingsActivity.this.m_minuteValues, 0));
                            // For example, a current minute of 40 lies in 35 to 55 and gives index
                            // 40 - 35 + 36 = 41, while a minute of 20 gives 20 / 5 = 4.
                            wheel.setCurrentIndex(SignalLossAlertSettingsActivity.this.m_currentMinuteValue >= 35 && SignalLossAlertSettingsActivity.this.m_currentMinuteValue <= 55 ? SignalLossAlertSettingsActivity.this.m_currentMinuteValue - 35 + 36 : SignalLossAlertSettingsActivity.this.m_currentMinuteValue / 5);
                            return;
                        }
                        if (oldValue != 0) return;
                        wheel.setViewAdapter(new CustomIntegerNumericWheelAdapter(SignalLossAlertSettingsActivity.this, SignalLossAlertSettingsActivity.this.m_minuteAlternateValues, 0));
                        // For example, 15 minutes gives index 3 in the alternate set.
                        wheel.setCurrentIndex(SignalLossAlertSettingsActivity.this.m_currentMinuteValue / 5);
                    }
                });
            }
        }).setPositiveButton(this.getString(R.string.button_text_save), new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // The wheels are looked up again from the dialog because the setup callback keeps
                // no references to them. The minute wheel's index is turned into its minutes.
                WheelView hourWheel = (WheelView)view.getRootView().findViewById(R.id.dex_time_wheel_one);
                WheelView minuteWheel = (WheelView)view.getRootView().findViewById(R.id.dex_time_wheel_two);
                // The minute value is read from m_minuteValues at the wheel's index, whichever
                // adapter the wheel currently shows.
                SignalLossAlertSettingsActivity.this.updateDuration(hourWheel.getCurrentIndex(), SignalLossAlertSettingsActivity.this.m_minuteValues[minuteWheel.getCurrentIndex()]);
            }
        }).setNegativeButton(this.getString(R.string.button_text_cancel), null).setLoggingText(this.getString(R.string.dex_alerts_for_more_than));
        dialog.show();
    }

    public void onClickSound(View v) {
        Intent intent = new Intent(this, SoundsActivity.class);
        // Passes OutOfRange, which SoundsActivity maps to the no-data properties, plus the current
        // sound so the list can mark it. SoundsActivity saves the pick itself, and loadSettings
        // shows it on the next resume.
        intent.putExtra("alertType", AlertKind.OutOfRange.toString());
        intent.putExtra("soundName", this.m_settings.getAlertSound().getAlertSoundString());
        this.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_signal_loss_alert_settings);
        // Hour wheel values, so the dialog offers 0 to 4 hours plus minutes.
        this.m_hourValues = new int[]{0, 1, 2, 3, 4};
        // Both minute sets come from resources, and Save indexes into m_minuteValues by wheel
        // position.
        this.m_minuteValues = this.getResources().getIntArray(R.array.time_duration_minute_values_20x5_no_0);
        this.m_minuteAlternateValues = this.getResources().getIntArray(R.array.time_duration_minute_values_5x5);
        this.m_switchView = (DexListSwitchView)this.findViewById(R.id.signal_loss_alert_switch);
        this.m_repeatTimeView = (DexListNavView)this.findViewById(R.id.alert_notification_text);
        this.m_soundView = (DexListNavView)this.findViewById(R.id.alert_sound_settings);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The last resume's callback is removed, so that showing the stored state saves nothing.
        this.m_switchView.setSwitchCallback(null);
        this.loadSettings();
        this.setCurrentRepeatDefaults();
        // The callback is installed after this resume's load. Its null check covers a change
        // arriving while m_settings is still unset.
        this.m_switchView.setSwitchCallback(new CompoundButton.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // loadSettings fills m_settings from storage before the toggle is applied to it.
                if (SignalLossAlertSettingsActivity.this.m_settings == null) {
                    SignalLossAlertSettingsActivity.this.loadSettings();
                }
                // Copies the settings with only the enabled flag taken from the switch, then saves
                // and reloads.
                SignalLossAlertSettingsActivity.this.m_settings = new DexUserAlertProperties.Builder(SignalLossAlertSettingsActivity.this.m_settings).setIsEnabled(SignalLossAlertSettingsActivity.this.m_switchView.isSwitchChecked()).build();
                SignalLossAlertSettingsActivity.this.saveSettings();
                SignalLossAlertSettingsActivity.this.loadSettings();
            }
        });
    }

}
