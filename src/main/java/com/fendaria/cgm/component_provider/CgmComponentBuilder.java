/*
 * Wires up the CGM components from settings gathered through chained setters, then starts and
 * binds the background service. Setters only store values: server configurations parsed from URL
 * and UUID strings, flags, and optional interceptors, while the two notification setters write
 * statics on CgmComponents. build reads all of them once. It creates one repository over the
 * database and hands it to the transmitter mediator, provider, alert system and share component,
 * and it shares one IntervalDispatcher among the health checker, provider, battery monitor and
 * service connection. Setters called after build don't change components already built.
 */
package com.fendaria.cgm.component_provider;

import cgm.shared.tx.data.repository.adapter.TxRepositoryAdapter;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.fendaria.battery.BatteryLevelMonitor;
import com.fendaria.cgm.PermissionHelper;
import com.fendaria.cgm.alerts.AlertManager;
import com.fendaria.cgm.alerts.AlertSystem;
import com.fendaria.cgm.appcompatability.AppCompatabilityManager;
import com.fendaria.cgm.bulkdata.BulkDataComponent;
import com.fendaria.cgm.cgmp.CgmProvider;
import com.fendaria.cgm.calibration.CgmProviderFactory;
import com.fendaria.cgm.database.CgmDatabase;
import com.fendaria.cgm.logging.AppLog;
import com.fendaria.cgm.model.ServerConfiguration;
import com.fendaria.cgm.settings.AppDataStore;
import com.fendaria.cgm.settings.CgmDatabaseRepository;
import com.fendaria.cgm.settings.CgmRepository;
import com.fendaria.cgm.settings.CloudUploadStore;
import com.fendaria.cgm.share.ShareServiceComponent;
import com.fendaria.cgm.systemhealth.FilesDirDiskSpaceProvider;
import com.fendaria.cgm.systemhealth.SystemHealthMonitor;
import com.fendaria.cgm.tech_support_logger.TechSupportLogger;
import com.fendaria.cgm.tx.mediator.TransmitterMediator;
import com.fendaria.cgm.tx.mediator.TxMediatorFactory;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

public final class CgmComponentBuilder {
    private static final int FOREGROUND_NOTIFICATION_ID = 6000;
    private PermissionHelper m_permissionHelper;
    private CgmDatabase m_database;
    /**
     * Each null server configuration means build skips the matching component, and the getter on
     * CgmComponents then returns null.
     */
    private ServerConfiguration m_shareConfig = null;
    private ServerConfiguration m_bulkDataConfig = null;
    private ServerConfiguration m_appCompatConfig = null;
    /**
     * When set, the interceptor is given the real object as its target and is used everywhere in
     * its place.
     */
    private TxInterceptor m_txInterceptor = null;
    private ShareWebserviceFacade m_shareWSInterceptor = null;
    /**
     * Passed to BulkDataComponent as is unless setSoftwareInfo replaces it.
     */
    private String m_swNumber = "UNKNOWN";
    private String m_swVersion = "UNKNOWN";

    private boolean m_isDataPublishEnabled = true;
    private boolean m_isAppCompatibilityEnabled = true;
    private boolean m_isAlertSystemNeeded = false;

    /**
     * Turns the checked MalformedURLException into an unchecked one so the setters can fail at
     * once with the bad string in the message, e.g. "example" has no protocol and throws.
     */
    private URL getUrl(final String uri) {
        URL url = null;
        try {
            url = new URL(uri);
        } catch (MalformedURLException ex) {
            throw new RuntimeException("Not a valid URL: " + uri, ex);
        }
        return url;
    }

    public final CgmComponents build(final Context context) {
        // Created first because the tech support logger, mediator, provider, alert system and
        // share component all use this same repository.
        CgmRepository cgmDal = CgmDatabaseRepository.create(m_database);

        //Initialize TechSupportLogger.
        TechSupportLogger.initialize(cgmDal);

        // Reads the notification statics now, so setForegroundNotification and
        // setForegroundNotificationId must be called before build.
        TransmitterMediator txMediator = TxMediatorFactory.create(context, new TxRepositoryAdapter(cgmDal),
                m_permissionHelper, CgmComponents.s_notificationId, CgmComponents.s_notification);
        if (m_txInterceptor != null) {
            // The interceptor wraps the real mediator and takes its place
            m_txInterceptor.setTarget(txMediator);
            // From here on the provider and the returned components see the interceptor, not the
            // real mediator.
            txMediator = m_txInterceptor;
        }

        // One dispatcher serves as the interval source for health, provider and battery monitoring
        // and is passed to the service connection.
        IntervalDispatcher intervalDispatcher = new IntervalDispatcher();
        // Code for the battery monitor and system health checker
        SystemHealthMonitor systemHealthChecker = new SystemHealthMonitor();
        systemHealthChecker.setHeartBeatSource(intervalDispatcher);
        // Free disk space is measured on the app's private files directory.
        systemHealthChecker.setDiskSpaceProvider(new FilesDirDiskSpaceProvider(context.getFilesDir()));

        // Create provider and possibly alert system
        CgmProvider cgmProvider = CgmProviderFactory.create(cgmDal, txMediator,
                intervalDispatcher);

        AlertSystem alertSystem = null;
        // Left null unless setIsAlertSystemNeeded(true) was called.
        if (m_isAlertSystemNeeded) {
            alertSystem = AlertManager.create(cgmProvider, cgmDal, systemHealthChecker);
        }
        // Created on every build, though only the bulk data component uses it.
        CloudUploadStore appDataStore = AppDataStore.create(m_database);
        ShareServiceComponent shareServiceComponent = null;
        if (m_shareConfig != null) {
            shareServiceComponent = new ShareServiceComponent(cgmDal, cgmProvider, m_shareConfig);
            // The share interceptor applies only when a share server is configured; on its own it
            // is ignored.
            if (m_shareWSInterceptor != null) {
                // The interceptor wraps the real webservice and takes its place
                m_shareWSInterceptor.setTarget(shareServiceComponent.getWebservice());
                shareServiceComponent.setShareWebservice(m_shareWSInterceptor);
            }
        }

        BulkDataComponent bulkDataComponent = null;
        if (this.m_bulkDataConfig != null) {
            bulkDataComponent = new BulkDataComponent(appDataStore, m_bulkDataConfig, m_swVersion, m_swNumber);
        }

        AppCompatabilityManager appCompatabilityManager = null;
        if (this.m_appCompatConfig != null) {
            appCompatabilityManager = new AppCompatabilityManager(m_appCompatConfig);
        }

        // Code for the battery monitor and system health checker
        BatteryLevelMonitor monitor = BatteryLevelMonitor.create(intervalDispatcher, context);

        // Start the CGM service, as a foreground service from Android O on
        Intent serviceIntent = new Intent(context, CgmService.class);

        AppLog.d("CgmService", "CgmComponentProvider");

        // From API 26 a service started this way must call startForeground soon after, which
        // CgmService does in onCreate and onStartCommand.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            AppLog.d("CgmService", "CgmComponentProvider calling startForegroundService()");
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }

        CgmConnection cgmConnection = new CgmConnection(intervalDispatcher);
        // Flags 0 omit BIND_AUTO_CREATE, so the binding relies on the service started just above.
        context.bindService(serviceIntent,  cgmConnection, 0);

        return new CgmComponents(context, cgmProvider, alertSystem, m_database,
                cgmDal, txMediator, shareServiceComponent, bulkDataComponent, appCompatabilityManager,
                systemHealthChecker, monitor, m_isDataPublishEnabled, m_isAppCompatibilityEnabled);
    }

    public final CgmComponentBuilder setAppCompat(final String uri, final String appId) {
        // appId must be a UUID string or UUID.fromString throws IllegalArgumentException; a bad
        // uri throws from getUrl.
        this.m_appCompatConfig = new ServerConfiguration(getUrl(uri), UUID.fromString(appId));
        return this;
    }

    public final CgmComponentBuilder setAppCompatibilityEnabled(final boolean enabled) {
        m_isAppCompatibilityEnabled = enabled;
        return this;
    }

    public final CgmComponentBuilder setBulkData(final String uri, final String appId) {
        this.m_bulkDataConfig = new ServerConfiguration(getUrl(uri), UUID.fromString(appId));
        return this;
    }

    public final CgmComponentBuilder setDataPublishEnabled(final boolean enabled) {
        m_isDataPublishEnabled = enabled;
        return this;
    }

    public final CgmComponentBuilder setDatabase(CgmDatabase database) {
        m_database = database;
        return this;
    }

    /**
     * Writes a static, so the value is shared by every builder and is later read by CgmService.
     */
    public final CgmComponentBuilder setForegroundNotification(Notification notification) {
        CgmComponents.s_notification = notification;
        return this;
    }

    public final CgmComponentBuilder setForegroundNotificationId(int notificationId) {
        CgmComponents.s_notificationId = notificationId;
        return this;
    }

    public final CgmComponentBuilder setIsAlertSystemNeeded(final boolean isAlertSystemNeeded) {
        this.m_isAlertSystemNeeded = isAlertSystemNeeded;
        return this;
    }

    public final CgmComponentBuilder setPermissionHelper(PermissionHelper permissionHelper) {
        m_permissionHelper = permissionHelper;
        return this;
    }

    public final CgmComponentBuilder setShareServer(final String uri, final String appId) {
        this.m_shareConfig = new ServerConfiguration(getUrl(uri), UUID.fromString(appId));
        return this;
    }

    public final CgmComponentBuilder setShareWebserviceInterceptor(final ShareWebserviceFacade shareWSInterceptor) {
        m_shareWSInterceptor = shareWSInterceptor;
        return this;
    }

    /**
     * versionName goes to m_swVersion and versionNumber to m_swNumber, in that argument order.
     */
    public final CgmComponentBuilder setSoftwareInfo(final String versionName, final String versionNumber) {
        this.m_swVersion = versionName;
        this.m_swNumber = versionNumber;
        return this;
    }

    /**
     * The interceptor receives the real mediator through setTarget during build.
     */
    public final CgmComponentBuilder setTransmitterMediatorInterceptor(final TxInterceptor txInterceptor) {
        this.m_txInterceptor = txInterceptor;
        return this;
    }
}
