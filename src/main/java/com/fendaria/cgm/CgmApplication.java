/*
 * Application entry point that wires the CGM component graph at process start. onCreate runs a
 * fixed sequence: crash reporting, global context, units and software number, clock and logging,
 * then createComponents builds the database, repository and CgmComponents, reading server URLs and
 * IDs from the setup configuration, stored key values or string resources in that order.
 * registerComponents then publishes the services through the ActivitiesConnections singleton,
 * hooks data-update and activity-lifecycle callbacks, starts services and installs the crash
 * handler. Later steps in onCreate read from that singleton, so they must stay after
 * registerComponents. The component graph is kept in m_components, which CgmDataForwarder reads
 * directly.
 */
package com.fendaria.cgm;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;

import com.crashlytics.android.Crashlytics;
import com.fendaria.cgm.activities.ActivitiesConnections;
import com.fendaria.cgm.activities.AlertLifecycleCallbacks;
import com.fendaria.cgm.activities.AndroidDatabaseLogProxy;
import com.fendaria.cgm.activities.AndroidLogProxy;
import com.fendaria.cgm.activities.ForegroundLifecycleCallbacks;
import com.fendaria.cgm.activities.SecureScreenLifecycleCallbacks;
import com.fendaria.cgm.activities.TheApplicationContext;
import com.fendaria.cgm.activities.notifications.NotificationChannelManager;
import com.fendaria.cgm.activities.notifications.PersistentNotificationBuilder;
import com.fendaria.cgm.activities.shealth.SHealthSubscriber;
import com.fendaria.cgm.activities.wear.DataService;
import com.fendaria.cgm.appcompatability.AppCompatabilityManager;
import com.fendaria.cgm.component_provider.CgmComponentBuilder;
import com.fendaria.cgm.component_provider.CgmComponents;
import com.fendaria.cgm.database.CgmDatabase;
import com.fendaria.cgm.logging.AppLog;
import com.fendaria.cgm.model.PhoneInformation;
import com.fendaria.cgm.presentation.CgmPresentation.CgmDataUpdateCallback;
import com.fendaria.cgm.presentation_supplement.CgmPresentationAdapter;
import com.fendaria.cgm.presentation_supplement.CgmPresentationExtension;
import com.fendaria.cgm.region1.mgdl.R;
import com.fendaria.cgm.settings.CgmDatabaseRepository;
import com.fendaria.cgm.settings.CgmRepository;
import com.fendaria.cgm.tech_support_logger.TechSupportLogger;
import com.fendaria.cgm.test.MockShareWebservice;
import com.fendaria.cgm.test.SimulatedCommunicator;
import com.fendaria.cgm.test.api.SetupConfiguration;
import com.fendaria.cgm.test.api.StartupOption;
import com.fendaria.cgm.time.RealTimeClock;
import com.fendaria.platform_database.database.CgmDatabaseComponent;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class CgmApplication extends Application
{
    /**
     * Fixed to false here, so getSetupConfiguration returns a default SetupConfiguration without
     * touching external storage; the same value is passed to AndroidLogProxy.
     */
    private static final boolean IS_TEST_ENABLED = false;
    
    /**
     * Data-update listeners filled in registerComponents and registered with the presentation
     * extension in list order.
     */
    ArrayList<CgmDataUpdateCallback> m_cgmDataCallbacks = new ArrayList<>();
    /**
     * Lifecycle callbacks held for the application's lifetime after being passed to
     * registerActivityLifecycleCallbacks.
     */
    ArrayList<ActivityLifecycleCallbacks> m_lifecycleCallbacks = new ArrayList<>();
    
    /**
     * Package-private so CgmDataForwarder can reach the share and bulk-data services; null until
     * createComponents returns in onCreate.
     */
    CgmComponents m_components;
    /**
     * Assigned inside createComponents before the URL and application-ID getters run, since each
     * of them reads key values through it.
     */
    private CgmRepository m_dal;
    private PermissionHelper m_permissionHelper;
    
    private SimulatedCommunicator m_txInterceptor;
    private MockShareWebservice m_shareWSInterceptor;
    
    private CgmComponents createComponents(SetupConfiguration setupConfiguration,
                                           SimulatedCommunicator txInterceptor,
                                           MockShareWebservice shareWSInterceptor)
    {
        AppLog.d("Test", "Setup configuration on startup: " + setupConfiguration);
        
        List<StartupOption> startupOptions = setupConfiguration.getStartupOptions();
        
        // The database gets its fatal and alert-settings corruption handlers before the repository
        // wraps it.
        CgmDatabase database = new CgmDatabaseComponent(this, false);
        database.setFatalDatabaseCorruptionHandler(new FatalDatabaseCorruptionHandler(this));
        database.setAlertSettingsDatabaseCorruptionHandler(new AlertSettingsCorruptionHandler(this));
        
        // Must precede the builder chain below: getShareURL, getBulkURL, getAppCompatibilityURL
        // and both ID getters dereference m_dal.
        m_dal = CgmDatabaseRepository.create(database);
        
        try
        {
            // The share application ID is passed for both the share server and the app-compat
            // settings, and the version name comes from the package manager, whose
            // NameNotFoundException is rethrown unchecked.
            return new CgmComponentBuilder()
                    .setShareServer(getShareURL(setupConfiguration), getShareApplicationID())
                    .setBulkData(getBulkURL(setupConfiguration), getBulkDataApplicationID())
                    .setAppCompat(getAppCompatibilityURL(setupConfiguration), getShareApplicationID())
                    .setSoftwareInfo(getApplicationContext().getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName, "SW11170")
                    .setDataPublishEnabled(!startupOptions.contains(StartupOption.DataPublishDisabled))
                    .setAppCompatibilityEnabled(!startupOptions.contains(StartupOption.AppCompatibilityDisabled))
                    .setTransmitterMediatorInterceptor(txInterceptor)
                    .setShareWebserviceInterceptor(shareWSInterceptor)
                    .setDatabase(database)
                    .setForegroundNotification(PersistentNotificationBuilder.getAppRunningNotification())
                    .setForegroundNotificationId(100)
                    .setIsAlertSystemNeeded(true)
                    .setPermissionHelper(m_permissionHelper)
                    .build(this);
        }
        catch(PackageManager.NameNotFoundException e)
        {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Picks the URL in priority order: setup configuration, then stored key value, then the
     * built-in resource. Example: no setup override and a stored empty string gives
     * R.string.appCompatUrl.
     */
    private String getAppCompatibilityURL(SetupConfiguration setupConfiguration)
    {
        String result;
        if(setupConfiguration.isAppCompatUrl())
        {
            result =  setupConfiguration.getAppCompatUrl();
        }
        else
        {
            // Get the URL from the database. If it is not available, fall back to the built in URL.
            result = m_dal.getKeyValues().getAppCompatUrl();

            if(result == null || result.isEmpty())
            {
                result = getString(R.string.appCompatUrl);
            }
        }
        return result;
    }
    
    /**
     * A stored UUID is used in its string form; null falls through to R.string.bulk_data_GUID.
     * Unlike the URLs, there is no setup-configuration override.
     */
    private String getBulkDataApplicationID()
    {
        UUID bulkDataApplicationID = m_dal.getKeyValues().getBulkDataApplicationID();
        
        // Get the applicationID from the database. If it is not available, fall back to the built in applicationID.
        return bulkDataApplicationID != null ? bulkDataApplicationID.toString() : getString(R.string.bulk_data_GUID);
    }
    
    private String getBulkURL(SetupConfiguration setupConfiguration)
    {
        String url;
        if(setupConfiguration.isBulkDataUrl())
        {
            url = setupConfiguration.getBulkDataUrl();
        }
        else
        {
            // Get the URL from the database. If it is not available, fall back to the built in URL.
            url = m_dal.getKeyValues().getBulkDataUploadUrl();
        
            if(url == null || url.isEmpty())
            {
                url = getString(R.string.bulk_data_url);
            }
        }
        
        return url;
    }
    
    /**
     * Snapshots package, OS build and process details for the launch log; a missing own package is
     * rethrown as RuntimeException.
     */
    private PhoneInformation getPhoneInformation(Context context)
    {
        try
        {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            
            return new PhoneInformation.Builder()
                    .setAppPackageName(pinfo.packageName)
                    .setAppVersion(pinfo.versionName)
                    .setOsVersionSdkInt(Build.VERSION.SDK_INT)
                    .setOsVersionRelease(Build.VERSION.RELEASE)
                    .setOsVersionIncremental(Build.VERSION.INCREMENTAL)
                    .setBuildProduct(Build.PRODUCT)
                    .setBuildDevice(Build.DEVICE)
                    .setBuildBoard(Build.BOARD)
                    .setBuildManufacturer(Build.MANUFACTURER)
                    .setBuildBrand(Build.BRAND)
                    .setBuildModel(Build.MODEL)
                    .setBuildBootloader(Build.BOOTLOADER)
                    .setBuildHardware(Build.HARDWARE)
                    .setBuildRadioVersion(Build.getRadioVersion())
                    .setPid(android.os.Process.myPid())
                    .build();
        }
        catch (PackageManager.NameNotFoundException e)
        {
            throw new RuntimeException(e);
        }
    }
    
    @NonNull
    private SetupConfiguration getSetupConfiguration(boolean isTest)
    {
        SetupConfiguration setupConfiguration = new SetupConfiguration();
        
        // Only in test mode is a properties file looked up in the public Documents directory; if
        // it is absent the defaults stand.
        if(isTest)
        {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
            File configFile = new File(dir, "SetupConfiguration.properties");
            
            AppLog.d("Test", "Config file: " + configFile.getAbsolutePath());
    
            if(configFile.exists())
            {
                setupConfiguration = SetupConfiguration.read(configFile);
            }
        }
        return setupConfiguration;
    }
    
    private String getShareApplicationID()
    {
        UUID shareApplicationID = m_dal.getKeyValues().getShareApplicationID();
        
        // Get the applicationID from the database. If it is not available, fall back to the built in applicationID.
        return shareApplicationID != null ? shareApplicationID.toString() : getString(R.string.share_GUID);
    }
    
    private String getShareURL(SetupConfiguration setupConfiguration)
    {
        String url;
        if(setupConfiguration.isShareUrl())
        {
            url = setupConfiguration.getShareUrl();
        }
        else
        {
            // Get the URL from the database. If it is not available, fall back to the built in URL.
            url = m_dal.getKeyValues().getShareRealtimeUrl();
        
            if(url == null || url.isEmpty())
            {
                url = getString(R.string.share_url);
            }
        }
        
        return url;
    }
    
    /**
     * Sets the display unit type to the fixed string MgDl for the whole app.
     */
    private static void initializeOusUnits()
    {
        MMOLUtil.setUnitType("MgDl");
    }
    
    /**
     * Uses both the components parameter and the m_components field; they are the same object only
     * because onCreate assigns the field before calling here.
     */
    private void registerComponents(CgmComponents components)
    {
        // Switches logging from the plain proxy set in onCreate to one backed by the components'
        // data access layer.
        AppLog.initialize(new AndroidDatabaseLogProxy(m_components.getCgmDal(), false));
        
        // The forwarder that notifies share and bulk-data services on each CGM update is
        // registered only when data publishing is enabled.
        if (m_components.getIsDataPublished())
        {
            m_components.getCgmProvider().registerCgmDataUpdateCallback(new CgmDataForwarder(this));
        }
    
        ActivitiesConnections activityConnections = ActivitiesConnections.instance();
    
        // One adapter over the CGM provider and share service is both published through
        // ActivitiesConnections and used to register the data callbacks below.
        CgmPresentationExtension extension = new CgmPresentationAdapter(components.getCgmProvider(), components.getShareService());
        activityConnections.setCgmPresentationExtension(extension);
        
        activityConnections.setShareComponent(components.getShareService());
        activityConnections.setAppCompatabilityService(components.getAppCompatibilityService());
        activityConnections.setBulkDataService(components.getBulkDataService());
        activityConnections.setPermissionHelper(m_permissionHelper);
        
        // Relies on the app-compatibility service being an AppCompatabilityManager; any other
        // implementation would fail the cast.
        if(!m_components.getIsAppCompatibilityEnabled())
        {
            ((AppCompatabilityManager)m_components.getAppCompatibilityService()).disableAppCompatibility();
        }
        
        m_cgmDataCallbacks.add(SHealthSubscriber.getInstance(this, extension));
        m_cgmDataCallbacks.add(new PersistentNotificationBuilder(this));
        
        for (int i = 0; i < m_cgmDataCallbacks.size(); i++)
        {
            extension.registerCgmDataUpdateCallback(m_cgmDataCallbacks.get(i));
        }

        m_lifecycleCallbacks.add(new SecureScreenLifecycleCallbacks(true));
        m_lifecycleCallbacks.add(new AlertLifecycleCallbacks(components.getAlertSystem()));
        m_lifecycleCallbacks.add(new ForegroundLifecycleCallbacks(components.getShareService(), components.getBulkDataService(), components.getSystemHealthChecker()));
    
        for (int i = 0; i < m_lifecycleCallbacks.size(); i++)
        {
            registerActivityLifecycleCallbacks(m_lifecycleCallbacks.get(i));
        }
        
        // Services start only after every data callback is registered with the extension.
        extension.startServices();
    
        // Installed late: CrashLogHandler captures the handler already in place at construction
        // and delegates to it on frequent crashes.
        Thread.setDefaultUncaughtExceptionHandler(new CrashLogHandler(components.getCgmDal(), getApplicationContext()));
    
        // Runs off the main thread via RuntimeInfoUpdater, which reads the share component from
        // ActivitiesConnections set just above.
        updateRuntimeInfo();
    }
    
    /**
     * Sends the app and device runtime information to the share component on a background thread.
     */
    private void updateRuntimeInfo()
    {
        new Thread(new RuntimeInfoUpdater(this)).start();
    }
    
    @Override
    public void onCreate()
    {
        super.onCreate();
    
        Fabric.with(this, new Crashlytics());
    
        TheApplicationContext.initialize(this);
        
        setSWNumber();
        
        initializeOusUnits();
        
        RealTimeClock.setProvider(new ElapsedRealtimeClock());
        
        // Plain logging is in place first so createComponents can log; registerComponents later
        // replaces it.
        AppLog.initialize(new AndroidLogProxy(IS_TEST_ENABLED));
        
        SetupConfiguration setupConfiguration = getSetupConfiguration(IS_TEST_ENABLED);
        
        // Created before createComponents because the builder and ActivitiesConnections both
        // receive this field.
        m_permissionHelper = new AndroidPermissionHelper(getApplicationContext());
        
        // Interceptors are created on every launch and passed to the builder whatever the setup
        // configuration says.
        m_txInterceptor = new SimulatedCommunicator();
        m_shareWSInterceptor = new MockShareWebservice();
    
        // Channels exist before the component builder receives the app-running foreground
        // notification.
        NotificationChannelManager.createQuickGlanceChannel(this);
        NotificationChannelManager.createAlertsChannel(this);
    
        m_components = createComponents(setupConfiguration, m_txInterceptor, m_shareWSInterceptor);
        
        registerComponents(m_components);
        
        TechSupportLogger.logAppLaunched(getPhoneInformation(getApplicationContext()));
        
        // Start the Data Service
        Intent dataServiceIntent = new Intent(this, DataService.class);
        this.startService(dataServiceIntent);

        // setLanguage and setOusUrls read the presentation extension from ActivitiesConnections,
        // so they must stay after registerComponents.
        setLanguage();

        setOusUrls();
        
        this.registerComponentCallbacks(new LowMemoryCallback(this));
    }
    
    /**
     * Stores the device's current language in the key-value settings.
     */
    private void setLanguage()
    {
        // Language code only from the default locale, such as "en"; the country part is not
        // stored.
        String currentLanguage = Locale.getDefault().getLanguage();
        ActivitiesConnections.instance().getCgmPresentationExtension().getKeyValues().setLanguage(currentLanguage);
    }

    /**
     * Seeds the legal, country-picker and OAuth URLs and the OAuth ID from string resources,
     * checking and writing each entry on its own.
     */
    private void setOusUrls()
    {
        //Set the URL if it hasn't been done yet
        if(ActivitiesConnections.instance().getCgmPresentationExtension().getKeyValues().getLegalUrl() == "")
        {
            ActivitiesConnections.instance().getCgmPresentationExtension().getKeyValues().setLegalUrl(getString(R.string.url_legal_agreement));
        }

        if(ActivitiesConnections.instance().getCgmPresentationExtension().getKeyValues().getCountryUrl() == "")
        {
            ActivitiesConnections.instance().getCgmPresentationExtension().getKeyValues().setCountryUrl(getString(R.string.url_country_picker));
        }

        if(ActivitiesConnections.instance().getCgmPresentationExtension().getKeyValues().getOAuthUrl() == "")
        {
            ActivitiesConnections.instance().getCgmPresentationExtension().getKeyValues().setOAuthUrl(getString(R.string.url_oauth_server));
        }

        if(ActivitiesConnections.instance().getCgmPresentationExtension().getKeyValues().getOAuthID() == "")
        {
            ActivitiesConnections.instance().getCgmPresentationExtension().getKeyValues().setOAuthID(getString(R.string.url_oauth_GUID));
        }
    }

    /**
     * The same SW11170 literal is passed to the component builder and sent by RuntimeInfoUpdater.
     */
    private static void setSWNumber()
    {
        MMOLUtil.setSWNumber("SW11170");
    }
}
