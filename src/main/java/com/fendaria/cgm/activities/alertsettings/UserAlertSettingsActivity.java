/*
 * Base for the per-alert settings screens: subclasses supply the alert kind, title, analytics
 * event, threshold list and threshold units. onCreate finds the views and reads the repeat
 * minutes. onResume loads the stored properties and only then installs the switch callback. Each
 * editor (switch, threshold picker, repeat picker) copies m_settings through
 * DexUserAlertProperties.Builder with one field changed and passes the result to saveSettings,
 * which stores it and reloads the views. The sound row instead opens SoundsActivity with the alert
 * kind and the current sound name.
 */
package com.fendaria.cgm.activities.alertsettings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fendaria.cgm.MMOLUtil;
import com.fendaria.cgm.activities.ActivitiesConnections;
import com.fendaria.cgm.activities.BaseActivity;
import com.fendaria.cgm.activities.CustomViewUtil;
import com.fendaria.cgm.activities.DexDialogBuilder;
import com.fendaria.cgm.activities.DexListNavView;
import com.fendaria.cgm.activities.DexListSwitchView;
import com.fendaria.cgm.activities.LocalizedSoundBuilder;
import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.activities.SettingsUpdatedEventHandler;
import com.fendaria.cgm.presentation.model.enums.DexAlertKind;
import com.fendaria.cgm.presentation_supplement.model.DexUserAlertProperties;
import com.fendaria.cgm.time.TimeSpan;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings screen of one user alert (low, high, rise rate, fall rate): on/off, threshold, repeat
 * time and sound. Like the signal loss screen, every change is saved at once.
 */
abstract class UserAlertSettingsActivity extends BaseActivity {
    /**
     * The properties last loaded or saved. Every edit builds from this copy, so the fields that
     * were not edited keep their stored values.
     */
    DexUserAlertProperties m_settings;
    DexListSwitchView m_switchView;
    private DexListNavView m_thresholdView;
    private DexListNavView m_repeatTimeView;
    private DexListNavView m_soundView;
    /**
     * Repeat choices in minutes, read once in onCreate from a resource array.
     */
    int[] m_repeatValues;

    abstract DexAlertKind getAlertKind();

    abstract int getTitleId();

    abstract int getFlurryEventId();

    /**
     * The thresholds offered, in mg/dL (or mg/dL per minute for the rate alerts).
     */
    abstract int[] getThresholdValues();

    abstract String getThresholdUnits();

    final void loadSettings() {
        // Read again from the store on every call. Since onResume calls this, a sound chosen in
        // SoundsActivity shows on return.
        this.m_settings = ActivitiesConnections.instance().getCgmPresentationExtension().getAlertSettings().getAlertProperties(this.getAlertKind());
        this.m_switchView.setSwitchChecked(this.m_settings.isEnabled());
        // The threshold passes through MMOLUtil.getDisplayValue and is shown with the subclass's
        // units inside the share_mgdl format.
        this.m_thresholdView.setEndText(String.format(this.getString(R.string.share_mgdl), MMOLUtil.getDisplayValue(this.m_settings.getThreshold()), this.getThresholdUnits()));
        this.m_repeatTimeView.setEndText(this.getRepeatText(this.m_settings.getRepeatTime().getTotalMinutes()));
        this.m_soundView.setEndText(LocalizedSoundBuilder.getSoundString(this.m_settings.getAlertSound().getAlertSoundString(), this.getBaseContext()));
    }

    /**
     * Logs the analytics event, stores the setting, notifies listeners and shows what was stored.
     */
    final void saveSettings(DexUserAlertProperties settings) {
        // This copy is kept until the loadSettings call below reads the stored properties back and
        // replaces it.
        this.m_settings = settings;
        Map<String, String> params = new HashMap<String, String>();
        params.put("enabled", settings.isEnabled() ? "1" : "0");
        // The analytics parameters hold the raw threshold and the repeat time in minutes, not the
        // converted display values.
        params.put("theLimit", Integer.toString(settings.getThreshold()));
        params.put("repeat", Integer.toString(settings.getRepeatTime().getTotalMinutes()));
        params.put("sound", settings.getAlertSound().getAlertSoundString());
        FlurryAgent.logEvent(this.getString(this.getFlurryEventId()), params);
        // The store is updated before listeners are told, so anything that reacts to
        // onSettingsUpdated reads the new values.
        ActivitiesConnections.instance().getCgmPresentationExtension().updateAlertSettings(settings);
        SettingsUpdatedEventHandler.onSettingsUpdated();
        this.loadSettings();
    }

    private String getRepeatText(int minutes) {
        // Zero minutes is shown as the "never" text, and any other value is formatted by
        // CustomViewUtil.
        return minutes == 0 ? this.getString(R.string.alert_repeat_never) : CustomViewUtil.formatAlertRepeatValue(this, minutes);
    }

    /**
     * Returns the first matching index, or 0 when the value is missing, so a stored value outside
     * the list opens the picker on its first entry.
     */
    private static int indexOf(int[] values, int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        return 0;
    }

    public void onClickAlert(View view) {
        // Flipping the switch fires the callback installed in onResume, and that callback saves
        // the new enabled state.
        this.m_switchView.setSwitchChecked(!this.m_switchView.isSwitchChecked());
    }

    /**
     * A picker over the offered thresholds; nothing is stored until Save is pressed.
     */
    public void onClickThreshold(View view) {
        // The Save handler reads this same array, so the picker's index maps back to the value
        // that was shown.
        final int[] values = this.getThresholdValues();
        new DexDialogBuilder(this).setContentLayout(R.layout.dialog_alert_value_picker, new DexDialogBuilder.OnCustomLayout() {
            @Override
            public void onLayout(ViewGroup contentLayout) {
                new AlertsNumberPickerUtil().configureMaster(contentLayout, R.id.number_picker, values, false);
                ((NumberPicker) contentLayout.findViewById(R.id.number_picker)).setValue(indexOf(values, m_settings.getThreshold()));
                ((TextView) contentLayout.findViewById(R.id.value_picker_units)).setText(getThresholdUnits());
            }
        }).setPositiveButton(R.string.button_text_save, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker is found through the clicked button's root view, which is the
                // dialog's view hierarchy.
                NumberPicker picker = (NumberPicker) view.getRootView().findViewById(R.id.number_picker);
                // The picker's value is an index; the threshold stored is the entry at that index
                // in the offered list.
                saveSettings(new DexUserAlertProperties.Builder(m_settings).setThreshold(values[picker.getValue()]).build());
            }
        }).setNegativeButton(R.string.button_text_cancel, null).setLoggingText(this.getString(this.getTitleId())).show();
    }

    /**
     * A picker over the repeat times; the first, 0, means the alert does not repeat.
     */
    public void onClickRepeat(View view) {
        new DexDialogBuilder(this).setContentLayout(R.layout.dialog_alert_value_picker, new DexDialogBuilder.OnCustomLayout() {
            @Override
            public void onLayout(ViewGroup contentLayout) {
                NumberPicker picker = (NumberPicker) contentLayout.findViewById(R.id.number_picker);
                String[] displayValues = new String[m_repeatValues.length];
                for (int i = 0; i < m_repeatValues.length; i++) {
                    displayValues[i] = getRepeatText(m_repeatValues[i]);
                }
                picker.setMinValue(0);
                picker.setMaxValue(m_repeatValues.length - 1);
                picker.setDisplayedValues(displayValues);
                picker.setWrapSelectorWheel(false);
                picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                // The picker starts at the stored repeat time, or at the first entry when that
                // time is not among the choices.
                picker.setValue(indexOf(m_repeatValues, m_settings.getRepeatTime().getTotalMinutes()));
            }
        }).setPositiveButton(R.string.button_text_save, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NumberPicker picker = (NumberPicker) view.getRootView().findViewById(R.id.number_picker);
                // The chosen minutes are stored as a TimeSpan, which loadSettings reads back with
                // getTotalMinutes.
                saveSettings(new DexUserAlertProperties.Builder(m_settings).setRepeatTime(TimeSpan.FromMinutes(m_repeatValues[picker.getValue()])).build());
            }
        }).setNegativeButton(R.string.button_text_cancel, null).setLoggingText(this.getString(R.string.alert_repeat)).show();
    }

    public void onClickSound(View view) {
        Intent intent = new Intent(this, SoundsActivity.class);
        // The alert kind goes as its toString form under "alertType", together with the current
        // sound under "soundName".
        intent.putExtra("alertType", this.getAlertKind().toString());
        intent.putExtra("soundName", this.m_settings.getAlertSound().getAlertSoundString());
        this.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_user_alert_settings);
        ((TextView) this.findViewById(R.id.user_alert_title)).setText(this.getTitleId());
        // These minute values serve both the picker labels and the lookup of the stored repeat
        // time.
        this.m_repeatValues = this.getResources().getIntArray(R.array.alert_repeat_minute_values);
        this.m_switchView = (DexListSwitchView) this.findViewById(R.id.user_alert_switch);
        this.m_thresholdView = (DexListNavView) this.findViewById(R.id.user_alert_threshold);
        this.m_repeatTimeView = (DexListNavView) this.findViewById(R.id.user_alert_repeat);
        this.m_soundView = (DexListNavView) this.findViewById(R.id.user_alert_sound);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loaded before the callback is installed, so showing the stored state saves nothing.
        this.loadSettings();
        this.m_switchView.setSwitchCallback(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the enabled flag changes. The threshold, repeat time and sound come from
                // m_settings.
                saveSettings(new DexUserAlertProperties.Builder(m_settings).setIsEnabled(isChecked).build());
            }
        });
    }
}
