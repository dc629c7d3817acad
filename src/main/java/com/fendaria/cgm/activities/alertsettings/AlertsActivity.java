/*
 * Shows the main alert settings screen: one row per alert kind plus a persistent notification row,
 * with end text on each row summarizing its setting. loadSettings reads the settings from the CGM
 * presentation extension on every resume, so changes made in the per-alert screens opened by the
 * nav handlers appear on return. Help handlers pop a tip dialog with per-alert text. After
 * confirmation, the reset handler restores six alert kinds to their defaults, turns the persistent
 * notification on, redraws and notifies listeners. Alert settings are saved through the share
 * component when the activity finishes.
 */
package com.fendaria.cgm.activities.alertsettings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendaria.cgm.MMOLUtil;
import com.fendaria.cgm.activities.ActivitiesConnections;
import com.fendaria.cgm.activities.BaseActivity;
import com.fendaria.cgm.activities.DexDialogBuilder;
import com.fendaria.cgm.activities.DexDialogBuilder.OnCustomLayout;
import com.fendaria.cgm.activities.DexListAlertView;
import com.fendaria.cgm.activities.DexListNavView;
import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.activities.SettingsUpdatedEventHandler;
import com.fendaria.cgm.activities.notifications.PersistentNotificationBuilder;
import com.fendaria.cgm.presentation.model.enums.DexAlertKind;
import com.fendaria.cgm.presentation_supplement.CgmPresentationExtension;
import com.fendaria.cgm.presentation_supplement.model.DexAlertSettings;
import com.fendaria.cgm.presentation_supplement.model.DexUserAlertProperties;

/**
 * The row fields are assigned in onCreate and must be set before onResume calls loadSettings,
 * which writes to them.
 */
public class AlertsActivity extends BaseActivity {

    /**
     * Labelled only in onCreate. loadSettings never updates its end text, which keeps showing the
     * fixed urgent low level.
     */
    private DexListAlertView m_urgentLow;
    private DexListAlertView m_userLow;
    private DexListAlertView m_userHigh;
    private DexListAlertView m_riseRate;
    private DexListAlertView m_fallRate;
    private DexListAlertView m_signalLoss;
    private DexListNavView m_persistentNotification;

    /**
     * The same string is shown as the tip text and used as the dialog's logging text.
     */
    private void buildHelpDialog(final String nameOfLog) {
        new DexDialogBuilder(this).setContentLayout(R.layout.dialog_alerts_help_tip, new OnCustomLayout() {
            @Override
            public void onLayout(ViewGroup contentLayout) {
                // Shows the help text in the tip layout
                ((TextView) contentLayout.findViewById(R.id.help_tip_text)).setText(nameOfLog);
            }
        }).setDismissButtonVisibility(true).setLoggingText(nameOfLog).show();
    }
    
    private String getEgvUnitString(int value) {
        // Fills the share_mgdl format with MMOLUtil's display string for the value, then
        // MMOLUtil's current unit label, so thresholds read in the unit MMOLUtil reports.
        return String.format(getResources().getString(R.string.share_mgdl), MMOLUtil.getDisplayValue(value), MMOLUtil.getEGVUnits());
    }

    private String getOnOffString(boolean isOn) {
        return isOn ? getString(R.string.alert_text_on) : getString(R.string.alert_text_off);
    }

    private void loadSettings() {
        // Get the user alert settings.
        CgmPresentationExtension cgmPresentationExtension = ActivitiesConnections.instance().getCgmPresentationExtension();
        DexAlertSettings alertSettings = cgmPresentationExtension.getAlertSettings();

        // Low and high rows show their threshold with its unit when enabled and the off text
        // otherwise. The rise, fall and signal loss rows show only on or off, and signal loss
        // reads the NoData setting.
        if (alertSettings.getUserLow().isEnabled()) {
            m_userLow.setEndText(getEgvUnitString(alertSettings.getUserLow().getThreshold()));
        } else {
            m_userLow.setEndText(getString(R.string.alert_text_off));
        }

        if (alertSettings.getUserHigh().isEnabled()) {
            m_userHigh.setEndText(getEgvUnitString(alertSettings.getUserHigh().getThreshold()));
        } else {
            m_userHigh.setEndText(getString(R.string.alert_text_off));
        }

        m_riseRate.setEndText(getOnOffString(alertSettings.getRiseRate().isEnabled()));
        m_fallRate.setEndText(getOnOffString(alertSettings.getFallRate().isEnabled()));
        m_signalLoss.setEndText(getOnOffString(alertSettings.getNoData().isEnabled()));
        
        boolean isPersistentNotificationEnabled = cgmPresentationExtension.getKeyValues().getPersistentNotification();
        m_persistentNotification.setEndText(isPersistentNotificationEnabled ? getString(R.string.alert_text_on) : getString(R.string.alert_text_off));        
    }

    /**
     * Resets the six kinds to defaults one by one, then the persistent notification. loadSettings
     * runs only after all updates so the rows show the new values, and SettingsUpdatedEventHandler
     * is told last. Saving through the share component still waits for finish().
     */
    final void resetAndRefreshAlertSettings() {
        updateAlertSetting(DexAlertKind.UrgentLowGlucose);
        updateAlertSetting(DexAlertKind.UserSelectLowGlucose);
        updateAlertSetting(DexAlertKind.UserSelectHighGlucose);
        updateAlertSetting(DexAlertKind.RateUpAlarm);
        updateAlertSetting(DexAlertKind.RateDownAlarm);
        updateAlertSetting(DexAlertKind.OutOfRange);
        resetPersistentNotificationSetting();

        loadSettings();
        SettingsUpdatedEventHandler.onSettingsUpdated();
    }

    private void resetPersistentNotificationSetting() {
        // The reset default for the persistent notification is on; a PersistentNotificationBuilder
        // is then created with this activity and not kept.
        ActivitiesConnections.instance().getCgmPresentationExtension().getKeyValues().setPersistentNotification(true);
        new PersistentNotificationBuilder(this);
    }
    
    private void updateAlertSetting(DexAlertKind kind) {
        // Overwrites the stored setting for the kind with a fresh default from
        // DexUserAlertProperties.getDefaultUserAlert.
        DexUserAlertProperties alertSetting = DexUserAlertProperties.getDefaultUserAlert(kind);
        ActivitiesConnections.instance().getCgmPresentationExtension().updateAlertSettings(alertSetting);
    }

    @Override
    public void finish() {

        // when we finish, save the alert settings.
        ActivitiesConnections.instance().getShareComponent().saveAlertSettings();

        // The save runs on every finish call, whether or not anything changed.
        super.finish();
    }

    @Override
    public String getDisplayNameForLogger() {
        return "Alert Settings - Main Screen";
    }

    public void onClickHelpFallRate(View view) {
        // Each help handler passes its own string resource to buildHelpDialog; only the urgent low
        // one fills values into it.
        buildHelpDialog(getString(R.string.dex_alerts_help_fall_rate_alert));
    }

    public void onClickHelpRiseRate(View view) {
        buildHelpDialog(getString(R.string.dex_alerts_help_rise_rate_alert));
    }

    public void onClickHelpSignalLoss(View view) {
        buildHelpDialog(getString(R.string.dex_alerts_help_signal_loss_alert));
    }

    public void onClickHelpUrgentLow(View view) {
        // Uses the same fixed level as the urgent low label built in onCreate, so the help text and
        // the label stay in step.
        String lowUrgentAlarmGlucoseValue = MMOLUtil.getDisplayValue(DexAlertSettings.FixedLowAlarmLevel);
        String glucoseUnitForDisplay = MMOLUtil.getEGVUnits();
        String text = String.format(getString(R.string.dex_alerts_help_urgent_low_glucose_alarm), lowUrgentAlarmGlucoseValue, glucoseUnitForDisplay);
        buildHelpDialog(text);
    }

    public void onClickHelpUserHigh(View view) {
        buildHelpDialog(getString(R.string.dex_alerts_help_high_glucose_alert));
    }

    public void onClickHelpUserLow(View view) {
        buildHelpDialog(getString(R.string.dex_alerts_help_low_glucose_alert));
    }

    public void onClickNavFallRate(View view) {
        // Each nav handler opens one alert's settings screen; onResume reloads the rows when the
        // user comes back.
        startActivity(new Intent(this, FallRateAlertSettingsActivity.class));
    }

    public void onClickNavRiseRate(View view) {
        startActivity(new Intent(this, RiseRateAlertSettingsActivity.class));
    }

    public void onClickNavSignalLoss(View view) {
        startActivity(new Intent(this, SignalLossAlertSettingsActivity.class));
    }

    public void onClickNavUrgentLow(View view) {
        startActivity(new Intent(this, UrgentLowAlertSettingsActivity.class));
    }

    public void onClickNavUserHigh(View view) {
        startActivity(new Intent(this, UserHighAlertSettingsActivity.class));
    }

    public void onClickNavUserLow(View view) {
        startActivity(new Intent(this, UserLowAlertSettingsActivity.class));
    }

    public void onClickPersistentNotifications(View view) {
        startActivity(new Intent(this, PersistentNotificationSettingsActivity.class));
    }
    
    public void onClickResetAlertSettings(View view) {
        // Nothing changes unless OK is pressed; Cancel has no handler, and the dialog can also be
        // cancelled without resetting.
        new DexDialogBuilder(this).setCancelable(true)
        .setContentText(R.string.confirm_alert_resetting_text)
        .setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
            public void onClick(View view) {
                resetAndRefreshAlertSettings();
            }
        }).setNegativeButton(getString(R.string.button_text_cancel), null)
        .setLoggingText(getString(R.string.reset_alert_settings_text))
        .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The urgent low level is fixed rather than user-set, so it is formatted once here instead
        // of in loadSettings.
        String lowUrgentAlarmGlucoseValue = MMOLUtil.getDisplayValue(DexAlertSettings.FixedLowAlarmLevel);
        String glucoseUnitForDisplay = MMOLUtil.getEGVUnits();
 
        setContentView(R.layout.activity_alerts);

        DexListAlertView urgentLowAlarm = (DexListAlertView) findViewById(R.id.urgent_low_alarm);
        TextView endTextView = (TextView) urgentLowAlarm.findViewById(R.id.dex_list_end_text);
        // The end text defined in the layout serves as a format string, filled with the level
        // first and the unit second.
        String originalLabelForUrgentLowAlarm = endTextView.getText().toString();
        endTextView.setText(String.format(originalLabelForUrgentLowAlarm, lowUrgentAlarmGlucoseValue, glucoseUnitForDisplay));

        // The same view as urgentLowAlarm above, looked up again to fill the field.
        m_urgentLow = (DexListAlertView) findViewById(R.id.urgent_low_alarm);
        m_urgentLow.setIconContentDescription(getString(R.string.urgent_low_alarm_help_icon_info_text));

        m_userLow = (DexListAlertView) findViewById(R.id.user_low_alert);
        m_userLow.setIconContentDescription(getString(R.string.user_low_alert_help_icon_info_text));

        m_userHigh = (DexListAlertView) findViewById(R.id.user_high_alert);
        m_userHigh.setIconContentDescription(getString(R.string.user_high_alert_help_icon_info_text));

        m_riseRate = (DexListAlertView) findViewById(R.id.rise_rate_alert);
        m_riseRate.setIconContentDescription(getString(R.string.rise_rate_alert_help_icon_info_text));

        m_fallRate = (DexListAlertView) findViewById(R.id.fall_rate_alert);
        m_fallRate.setIconContentDescription(getString(R.string.fall_rate_alert_help_icon_info_text));

        m_signalLoss = (DexListAlertView) findViewById(R.id.signal_loss_alert);
        m_signalLoss.setIconContentDescription(getString(R.string.signal_loss_alert_help_icon_info_text));
        
        // A nav row rather than an alert row, so it gets no icon content description; its end text
        // comes from loadSettings.
        m_persistentNotification = (DexListNavView) findViewById(R.id.settings_persistent_notifications);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so values changed in the
        // per-alert screens appear when the user returns.
        loadSettings();
        boolean isPersistentNotificationEnabled = ActivitiesConnections.instance().getCgmPresentationExtension().getKeyValues().getPersistentNotification();
        m_persistentNotification.setEndText(isPersistentNotificationEnabled ? getString(R.string.alert_text_on) : getString(R.string.alert_text_off));        
    }

}
