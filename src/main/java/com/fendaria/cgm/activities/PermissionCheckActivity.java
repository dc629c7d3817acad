/*
 * Asks the user for the missing location permissions and closes itself once they are held. The
 * positive button either requests them or, after an earlier never-ask-again, shows the
 * go-to-settings dialog. A grant starts the app's services and finishes; onResume also finishes
 * when the permissions were granted elsewhere, such as in system settings.
 */
package com.fendaria.cgm.activities;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.TextView;

import com.fendaria.cgm.activities.support.ActivitiesPermissionHelper;
import com.fendaria.cgm.logging.AppLog;
import com.fendaria.cgm.settings.SettingsStore;

public class PermissionCheckActivity extends Activity
{

    protected ActivitiesPermissionHelper m_activitiesPermissionHelper;

    private static final int REQUEST_LOCATION = 99;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_permission_check);
        m_activitiesPermissionHelper = ActivitiesConnections.instance().getActivitiesPermissionHelper(this);
        // Android 10 (Q) gets its own rationale text.
        if (m_activitiesPermissionHelper.isAndroidQ())
        {
            ((TextView)findViewById(R.id.locationPremissionRationaleText)).setText(R.string.permission_check_bluetooth_location_permission_on_Q);
        }
    }

    public void onClickPositive(View v)
    {
        SettingsStore settingsStore = ActivitiesConnections.instance().getCgmPresentationExtension().getKeyValues();
        // Once never-ask-again has been recorded, the system would refuse a new request at once,
        // so the settings dialog is shown instead.
        if (settingsStore.hasSelectedNeverAskAgainLocation())
        {
            m_activitiesPermissionHelper.showGoToSettingsDialog();
        }
        else
        {
            // The result returns to onRequestPermissionsResult under REQUEST_LOCATION.
            ActivityCompat.requestPermissions(this, m_activitiesPermissionHelper.getMissingLocationPermissions(), REQUEST_LOCATION);
        }
    }

    public void onClickNegative(View v){}

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults)
    {
        switch (requestCode)
        {
            case REQUEST_LOCATION:
                boolean hasPermissions = m_activitiesPermissionHelper.hasLocationPermissions();
                // An empty result array means the request was interrupted rather than answered.
                boolean canceled = grantResults.length == 0;

                if (hasPermissions)
                {
                    ActivitiesConnections.instance().getCgmPresentationExtension().startServices();
                    finish();
                }
                else if (!(!canceled && m_activitiesPermissionHelper.shouldShowLocationPermissionRationale()))
                {
                    // The request was canceled or the user selected "never ask again"
                    AppLog.e("SetupWizard", "Never Ask Again set");
                    ActivitiesConnections.instance().getCgmPresentationExtension().getKeyValues().setHasSelectedNeverAskAgainLocation(true);
                    if (canceled)
                    {
                        // The settings dialog appears right away only for a canceled request;
                        // after a plain denial, only the flag is recorded, and the next tap of the
                        // positive button shows the dialog.
                        m_activitiesPermissionHelper.showGoToSettingsDialog();
                    }
                }
                break;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Covers returning from system settings with the permission granted.
        if (m_activitiesPermissionHelper.hasLocationPermissions())
        {
            finish();
        }
    }

    private boolean isLocationPermissionAvailable()
    {
        return checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
