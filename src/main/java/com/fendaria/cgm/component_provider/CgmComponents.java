/*
 * Holds the components made by CgmComponentBuilder.build and hands them out through getters. Only
 * the package-private constructor fills the fields. The foreground notification and its id are
 * kept in package statics that the builder writes and CgmService reads when calling
 * startForeground, so they are shared across the process rather than held per instance. The public
 * constants copy layout resource ids from R.layout.
 */
package com.fendaria.cgm.component_provider;

import android.app.Notification;
import android.content.Context;

import com.fendaria.battery.BatteryLevelMonitor;
import com.fendaria.cgm.alerts.AlertSystem;
import com.fendaria.cgm.appcompatability.AppCompatabilityService;
import com.fendaria.cgm.bulkdata.BulkDataService;
import com.fendaria.cgm.cgmp.CgmProvider;
import com.fendaria.cgm.database.CgmDatabase;
import com.fendaria.cgm.systemhealth.SystemHealthChecker;
import com.fendaria.cgm.region1.mgdl.R;
import com.fendaria.cgm.settings.CgmRepository;
import com.fendaria.cgm.share.ShareService;
import com.fendaria.cgm.tx.mediator.TransmitterMediator;

public class CgmComponents {
    /**
     * Each constant copies the R.layout id of the same name.
     */
    public static final int crop__activity_crop = R.layout.crop__activity_crop;
    public static final int crop__layout_done_cancel = R.layout.crop__layout_done_cancel;
    public static final int notification_action = R.layout.notification_action;
    public static final int notification_action_tombstone = R.layout.notification_action_tombstone;
    public static final int notification_media_action = R.layout.notification_media_action;
    public static final int notification_media_cancel_action = R.layout.notification_media_cancel_action;
    public static final int notification_template_big_media = R.layout.notification_template_big_media;
    public static final int notification_template_big_media_custom = R.layout.notification_template_big_media_custom;
    public static final int notification_template_big_media_narrow = R.layout.notification_template_big_media_narrow;
    public static final int notification_template_big_media_narrow_custom = R.layout.notification_template_big_media_narrow_custom;
    public static final int notification_template_custom_big = R.layout.notification_template_custom_big;
    public static final int notification_template_icon_group = R.layout.notification_template_icon_group;
    public static final int notification_template_lines_media = R.layout.notification_template_lines_media;
    public static final int notification_template_media = R.layout.notification_template_media;
    public static final int notification_template_media_custom = R.layout.notification_template_media_custom;
    public static final int notification_template_part_chronometer = R.layout.notification_template_part_chronometer;
    public static final int notification_template_part_time = R.layout.notification_template_part_time;
    /**
     * These stay 0 and null until the builder's notification setters run.
     */
    static int s_notificationId = 0;
    static Notification s_notification = null;
    private Context m_context;
    private AlertSystem m_alertSystem;
    private CgmProvider m_cgmProvider;
    private ShareService m_shareService;
    private CgmRepository m_cgmDal;
    private TransmitterMediator m_txMediator;
    private BulkDataService m_bulkDataService;
    private AppCompatabilityService m_appCompatabilityService;
    private SystemHealthChecker m_systemHealthChecker;
    private BatteryLevelMonitor m_batteryLevelMonitor;

    private boolean m_isDataPublished;
    private boolean m_isAppCompatibilityEnabled;
    private CgmDatabase m_cgmDatabase;

    /**
     * Leaves every component null and both flags false.
     */
    public CgmComponents() {
    }

    /**
     * alertSystem, shareService, bulkDataService and appCompatabilityService are null when the
     * builder didn't configure them; the builder passes concrete components typed here as their
     * service interfaces.
     */
    CgmComponents(Context context, CgmProvider cgmProvider, AlertSystem alertSystem,
                  CgmDatabase cgmDatabase, CgmRepository cgmDal, TransmitterMediator txMediator,
                  ShareService shareService, BulkDataService bulkDataService, AppCompatabilityService appCompatabilityService,
                  SystemHealthChecker systemHealthChecker,
                  BatteryLevelMonitor batteryLevelMonitor,
                  boolean isDataPublished,
                  boolean isAppCompatibilityEnabled) {
        // Keeps the application context, so the stored reference outlives the caller's own
        // component.
        m_context = context.getApplicationContext();
        m_cgmProvider = cgmProvider;
        m_alertSystem = alertSystem;
        m_cgmDatabase = cgmDatabase;
        m_cgmDal = cgmDal;
        m_txMediator = txMediator;
        m_shareService = shareService;
        m_bulkDataService = bulkDataService;
        m_appCompatabilityService = appCompatabilityService;
        m_systemHealthChecker = systemHealthChecker;
        m_batteryLevelMonitor = batteryLevelMonitor;
        // Both flags default to true in the builder unless its setters change them.
        m_isDataPublished = isDataPublished;
        m_isAppCompatibilityEnabled = isAppCompatibilityEnabled;
    }

    public static Notification getNotification() {
        return s_notification;
    }

    public static int getNotificationId() {
        return s_notificationId;
    }

    /**
     * Null unless the builder was told an alert system is needed.
     */
    public final AlertSystem getAlertSystem() {
        return m_alertSystem;
    }

    /**
     * Null unless setAppCompat was called on the builder.
     */
    public final AppCompatabilityService getAppCompatibilityService(){
        return m_appCompatabilityService;
    }

    /**
     * Null unless setBulkData was called on the builder.
     */
    public final BulkDataService getBulkDataService() {
        return m_bulkDataService;
    }

    public final CgmRepository getCgmDal() {
        return m_cgmDal;
    }

    public final CgmDatabase getCgmDatabase() {
        return m_cgmDatabase;
    }

    public final CgmProvider getCgmProvider() {
        return m_cgmProvider;
    }

    public final Context getContext() {
        return m_context;
    }

    public final boolean getIsAppCompatibilityEnabled(){
        return m_isAppCompatibilityEnabled;
    }

    public final boolean getIsDataPublished() {
        return m_isDataPublished;
    }

    /**
     * Null unless setShareServer was called on the builder.
     */
    public final ShareService getShareService() {
        return m_shareService;
    }

    public final SystemHealthChecker getSystemHealthChecker() {
        return m_systemHealthChecker;
    }

    /**
     * May be the interceptor wrapping the real mediator if one was set on the builder.
     */
    public final TransmitterMediator getTxMediator() {
        return m_txMediator;
    }

    public final void teardown() {

    }
}
