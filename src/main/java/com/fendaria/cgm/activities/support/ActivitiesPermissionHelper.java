/*
 * Wraps another PermissionHelper: the four queries it overrides are passed straight to that
 * delegate, and it adds the activity-bound location permission UI on top. That UI covers
 * requesting permissions, deciding whether to show a rationale, and sending the user to the app's
 * system settings page. The request path and the rationale path both first read the stored
 * never-ask-again flag from the presentation extension's key values. When that flag is set, a
 * request becomes the settings dialog and the rationale check returns false. Requests carry code
 * 99, so results reach the activity tagged with REQUEST_LOCATION.
 */
package com.fendaria.cgm.activities.support;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.fendaria.cgm.PermissionHelper;
import com.fendaria.cgm.activities.ActivitiesConnections;
import com.fendaria.cgm.activities.DexDialogBuilder;
import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.logging.AppLog;

public class ActivitiesPermissionHelper implements PermissionHelper
{

    /**
     * Delegate that answers getMissingLocationPermissions, hasLocationPermissions, hasPermission
     * and isAndroidQ for this class.
     */
    private PermissionHelper m_permissionHelper;

    Activity m_activity;
    /**
     * Application context taken from the activity; used only to read the package name for the
     * settings URI.
     */
    Context m_context;

    /**
     * Request code for every permission request from this class, whatever permissions the array
     * holds.
     */
    public final int REQUEST_LOCATION = 99;

    public ActivitiesPermissionHelper(Activity activity,PermissionHelper permissionHelper )
    {
        m_activity = activity;
        m_context = m_activity.getApplicationContext();

        m_permissionHelper = permissionHelper;
    }

    /**
     * When never-ask-again is stored, the permissions array is ignored and only the settings
     * dialog is shown. An empty array still reaches requestPermissions and logs an empty list.
     */
    public void displayRequestForPermissions(String[] permissions)
    {
        boolean alwaysDenied = ActivitiesConnections.instance().getCgmPresentationExtension().getKeyValues().hasSelectedNeverAskAgainLocation();
        if(alwaysDenied)
        {
            showGoToSettingsDialog();
        }
        else
        {
            // Builds a colon-terminated log list, so two permissions A and B give "A:B:".
            String permissionString = new String();
            for (int i=0; i<permissions.length; i++)
            {
                permissionString += permissions[i];
                permissionString += ":";
            }
            AppLog.d("SetupWizard", "requesting permissions-"+permissionString );

            ActivityCompat.requestPermissions(m_activity, permissions, REQUEST_LOCATION);
        }
    }

    @Override
    public String[] getMissingLocationPermissions()
    {
        return m_permissionHelper.getMissingLocationPermissions();
    }

    @Override
    public boolean hasLocationPermissions()
    {
        return m_permissionHelper.hasLocationPermissions();
    }

    @Override
    public boolean hasPermission(String permission)
    {
        return m_permissionHelper.hasPermission(permission);
    }

    @Override
    public boolean isAndroidQ()
    {
        return m_permissionHelper.isAndroidQ();
    }


    /**
     * should show permission rational
     */
    public boolean shouldShowLocationPermissionRationale()
    {
        boolean shouldShowRationale = false;

        //if don't ask again is set, don't ask again
        boolean alwaysDenied = ActivitiesConnections.instance().getCgmPresentationExtension().getKeyValues().hasSelectedNeverAskAgainLocation();
        AppLog.d("SetupWizard", "Never Ask Again: "+alwaysDenied);
        if(!alwaysDenied)
        {
            // On Q the rationale is shown if either coarse or background location wants it;
            // background is queried only when coarse returns false.
            if( isAndroidQ())
            {
                boolean shouldShowCoarse = ActivityCompat.shouldShowRequestPermissionRationale(m_activity, Manifest.permission.ACCESS_COARSE_LOCATION);

                if(shouldShowCoarse || ActivityCompat.shouldShowRequestPermissionRationale(m_activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION))
                {
                    shouldShowRationale = true;
                }


            }
            else
            {
                // Before Q only coarse location decides.
                shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(m_activity, Manifest.permission.ACCESS_COARSE_LOCATION);
            }

            AppLog.d("SetupWizard", "OS should request permission rationale: "+shouldShowRationale );

        }

        return shouldShowRationale;
    }

    /**
     * Tells the user the permission can no longer be requested in-app; the text differs on Q. The
     * button opens this app's details page in system settings.
     */
    public void showGoToSettingsDialog()
    {
        AppLog.d("SetupWizard", "never ask again-> to goto app settings");

        int resource = R.string.permission_do_not_show_again;
        if( isAndroidQ())
        {
            resource = R.string.permission_do_not_show_again_Q;
        }

        DexDialogBuilder builder = new DexDialogBuilder(m_activity);
        builder.setContentText(resource);
        builder.setPositiveButton(
                m_activity.getResources().getString(R.string.go_to_settings),
                new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    Intent intent = new Intent(      Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", m_context.getPackageName(), null)
                    );

                    // Starts the settings screen as a new task rather than inside this activity's
                    // task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    m_activity.startActivity(intent);

                }
        }).show();
    }

}
