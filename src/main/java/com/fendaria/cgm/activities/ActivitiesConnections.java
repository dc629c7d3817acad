/*
 * Holds one process-wide registry of the services used by the activities, filled through setters
 * and read through getters. Each getter returns whatever was last set, and null until then.
 * teardown drops the registry, so the next instance() builds an empty one that must be wired
 * again.
 */
package com.fendaria.cgm.activities;

import android.app.Activity;

import com.fendaria.cgm.PermissionHelper;
import com.fendaria.cgm.activities.alertdialogs.DialogCreator;
import com.fendaria.cgm.activities.support.ActivitiesPermissionHelper;
import com.fendaria.cgm.appcompatability.AppCompatabilityService;
import com.fendaria.cgm.bulkdata.BulkDataService;
import com.fendaria.cgm.presentation_supplement.CgmPresentationExtension;
import com.fendaria.cgm.share.ShareService;

public class ActivitiesConnections {

    private static ActivitiesConnections s_instance;

    private PermissionHelper m_permissionHelper;
    private CgmPresentationExtension m_cgmPresentationExtension;
    private AppCompatabilityService m_appCompatabilityService;
    private ShareService m_shareService;
    private BulkDataService m_bulkDataService;

    private ActivitiesConnections() {
    }

    /**
     * Creates the registry lazily on the first call; synchronized so concurrent first calls get
     * the same object.
     */
    public static synchronized ActivitiesConnections instance() {
        if (s_instance == null) {
            s_instance = new ActivitiesConnections();
        }

        return s_instance;
    }

    /**
     * Static, and clears DialogCreator's alerts without touching the registry.
     */
    public static void resetAlertsForTest() {
        DialogCreator.clearAlerts();
    }

    /**
     * Holders of the old instance keep its services; only later instance() calls see a new, empty
     * registry.
     */
    public static synchronized void teardown() {
        s_instance = null;
    }

    /**
     * Builds a new helper on each call, bound to the given activity and the current
     * PermissionHelper, which is null if never set.
     */
    public ActivitiesPermissionHelper getActivitiesPermissionHelper(Activity activity) {
        return new ActivitiesPermissionHelper(activity, m_permissionHelper);
    }

    public AppCompatabilityService getAppCompatabilityService() {
        return m_appCompatabilityService;
    }

    public BulkDataService getBulkDataService() {
        return m_bulkDataService;
    }

    public CgmPresentationExtension getCgmPresentationExtension() {
        return m_cgmPresentationExtension;
    }

    /**
     * The getShareComponent and setShareComponent pair reads and writes the ShareService field.
     */
    public ShareService getShareComponent() {
        return m_shareService;
    }

    public void setAppCompatabilityService(AppCompatabilityService appCompatabilityService) {
        this.m_appCompatabilityService = appCompatabilityService;
    }

    public void setBulkDataService(BulkDataService bulkDataService) {
        this.m_bulkDataService = bulkDataService;
    }

    public void setCgmPresentationExtension(CgmPresentationExtension cgmPresentationExtension) {
        this.m_cgmPresentationExtension = cgmPresentationExtension;
    }

    public void setPermissionHelper(PermissionHelper permissionHelper) {
        this.m_permissionHelper = permissionHelper;
    }

    public void setShareComponent(ShareService shareService) {
        this.m_shareService = shareService;
    }
}
