/*
 * Wires the application's components for tests. A fresh database supplies settings that point the
 * web URLs at the local server, and CgmComponentBuilder gets the simulator and the share mock in
 * place of the transmitter link and the share web service. A Robolectric-built CgmService is then
 * bound, created and started. heartbeat lets a test run one service cycle on demand, and
 * runAndJoin waits for the background threads an action starts.
 */
package com.fendaria.cgm.component_provider;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.fendaria.cgm.AndroidPermissionHelper;
import com.fendaria.cgm.database.CgmDatabase;
import com.fendaria.cgm.settings.CgmDatabaseRepository;
import com.fendaria.cgm.settings.SettingsStore;
import com.fendaria.cgm.test.MockShareWebservice;
import com.fendaria.cgm.test.SimulatedCommunicator;
import com.fendaria.platform_database.database.CgmDatabaseComponent;

import localserver.LocalServer;

import java.util.HashSet;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * Test helper: builds the components as the application does (the simulator and the share mock on
 * their seams, the URL settings pointing at a local server) and runs CgmService as the system
 * would, so that its heartbeats reach the components.
 */
public final class AppComponents
{
    public static final String SHARE_GUID = "d89443d2-327c-4a6f-89e5-496bbb0317db";
    public static final String BULK_DATA_GUID = "0fcbd2ff-5a3e-4a6b-9c3e-2b1f0d6c8a41";

    public final SimulatedCommunicator m_simulator = new SimulatedCommunicator();
    public final MockShareWebservice m_shareMock = new MockShareWebservice();
    public final CgmComponents m_components;
    public final CgmService m_service;

    public AppComponents(Application app, LocalServer server)
    {
        // The same database instance goes to the builder below, so the URLs written through its
        // settings are the ones the components read.
        CgmDatabase database = new CgmDatabaseComponent(app, false);
        SettingsStore settings = CgmDatabaseRepository.create(database).getKeyValues();
        String shareUrl = server.getUrl() + "/share/";
        settings.setShareRealtimeUrl(shareUrl);
        settings.setBulkDataUploadUrl(server.getUrl() + "/bulkdata/");
        settings.setAppCompatUrl(server.getUrl() + "/appcompat/");

        ServiceController<CgmService> service = Robolectric.buildService(CgmService.class);
        // The binding is registered before build, so any bind to CgmService while building gets
        // this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CgmService.class),
                service.get().onBind(new Intent()));
        m_components = new CgmComponentBuilder()
                .setShareServer(shareUrl, SHARE_GUID)
                .setBulkData(settings.getBulkDataUploadUrl(), BULK_DATA_GUID)
                .setAppCompat(settings.getAppCompatUrl(), SHARE_GUID)
                .setSoftwareInfo("1.0", "SW11170")
                .setTransmitterMediatorInterceptor(m_simulator)
                .setShareWebserviceInterceptor(m_shareMock)
                .setDatabase(database)
                .setForegroundNotification(new Notification.Builder(app).setContentTitle("CGM").build())
                .setForegroundNotificationId(100)
                .setIsAlertSystemNeeded(true)
                .setPermissionHelper(new AndroidPermissionHelper(app))
                .build(app);
        // The service is created and started only after build, so it finds the components ready;
        // idling the main looper then runs whatever start-up posted.
        m_service = service.create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One heartbeat of CgmService, run to its end on the service's thread. */
    public void heartbeat()
    {
        // The alarm receiver is called directly with the service as its context. The main looper
        // is idled first and then the service's handler looper, so work posted between them
        // finishes before the test checks results.
        new HeartbeatAlarmReceiver().onReceive(m_service, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(m_service.m_handler.getLooper()).idle();
    }

    /** Runs the action and waits for the threads it starts to end. */
    public static void runAndJoin(Runnable action) throws InterruptedException
    {
        // Threads alive before the action are recorded. Afterwards every thread not in that record
        // is joined with no timeout, so a new thread that never ends blocks the test; threads that
        // ended during run are simply not seen.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        action.run();
        for (Thread thread : Thread.getAllStackTraces().keySet())
        {
            if (!before.contains(thread)) { thread.join(); }
        }
    }
}
