/*
 * Supplies the low glucose alert's specifics to the shared alert settings screen it extends. These
 * are the alert kind, the title, an analytics event name's string resource, and the threshold
 * choices, which come from one of two integer array resources picked by the app's unit setting.
 */
package com.fendaria.cgm.activities.alertsettings;

import com.fendaria.cgm.MMOLUtil;
import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.presentation.model.enums.DexAlertKind;

/**
 * Settings screen of the low glucose alert.
 */
public class UserLowAlertSettingsActivity extends UserAlertSettingsActivity {
    @Override
    DexAlertKind getAlertKind() {
        return DexAlertKind.UserSelectLowGlucose;
    }

    @Override
    int getTitleId() {
        return R.string.user_low_alert_text;
    }

    @Override
    int getFlurryEventId() {
        return R.string.flurry_evt_AlertSet_LowDay;
    }

    @Override
    int[] getThresholdValues() {
        // Each call checks the unit setting again and reads the resource, so the choices match the
        // units in force at that moment.
        return this.getResources().getIntArray(MMOLUtil.isAppMMOL() ? R.array.low_alert_mmol_egvs : R.array.low_alert_mgdl_egvs);
    }

    @Override
    String getThresholdUnits() {
        return MMOLUtil.getEGVUnits();
    }

    @Override
    public String getDisplayNameForLogger() {
        return "Alert Settings - Low";
    }
}
