package com.fendaria.cgm.activities.alertsettings;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.fendaria.cgm.activities.ActivitiesConnections;
import com.fendaria.cgm.activities.BaseActivity;
import com.fendaria.cgm.activities.DexListSwitchView;
import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.activities.notifications.PersistentNotificationBuilder;

/**
 * Turns the quick-glance (persistent) notification on or off. Each change is stored and the
 * ongoing notification rebuilt at once.
 */
public class PersistentNotificationSettingsActivity extends BaseActivity {
    DexListSwitchView m_switchView;

    public void onClickPersistentNotification(View view) {
        this.m_switchView.setSwitchChecked(!this.m_switchView.isSwitchChecked());
    }

    @Override
    public String getDisplayNameForLogger() {
        return "Alert Settings - Persistent Notification";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_persistent_notification_settings);
        this.m_switchView = (DexListSwitchView) this.findViewById(R.id.persistent_notification_switch);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shown before the callback is installed, so showing the stored state saves nothing.
        this.m_switchView.setSwitchChecked(ActivitiesConnections.instance().getCgmPresentationExtension().getKeyValues().getPersistentNotification());
        this.m_switchView.setSwitchCallback(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ActivitiesConnections.instance().getCgmPresentationExtension().getKeyValues().setPersistentNotification(isChecked);
                // The builder posts the notification for the new setting when it is created.
                new PersistentNotificationBuilder(PersistentNotificationSettingsActivity.this);
            }
        });
    }
}
