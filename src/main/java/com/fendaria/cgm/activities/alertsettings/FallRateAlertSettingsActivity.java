/*
 * Supplies the fall rate alert's specifics to UserAlertSettingsActivity, which calls these hooks
 * to load, show, log and save the setting.
 */
package com.fendaria.cgm.activities.alertsettings;

import com.fendaria.cgm.MMOLUtil;
import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.presentation.model.enums.DexAlertKind;

/**
 * Settings screen of the fall rate alert.
 */
public class FallRateAlertSettingsActivity extends UserAlertSettingsActivity {
    @Override
    DexAlertKind getAlertKind() {
        return DexAlertKind.RateDownAlarm;
    }

    @Override
    int getTitleId() {
        return R.string.fall_rate_text;
    }

    @Override
    int getFlurryEventId() {
        return R.string.flurry_evt_AlertSet_FallRate;
    }

    @Override
    int[] getThresholdValues() {
        // Shares its threshold list with the rise rate screen. The units string wraps the app's
        // glucose units in the per-minute rate format.
        return this.getResources().getIntArray(R.array.rate_alert_values);
    }

    @Override
    String getThresholdUnits() {
        return this.getString(R.string.rate_alert_units, MMOLUtil.getEGVUnits());
    }

    @Override
    public String getDisplayNameForLogger() {
        return "Alert Settings - Fall Rate";
    }
}
