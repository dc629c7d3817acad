/*
 * Starts a local server on a free port with a fixed account, then writes that server's URL into
 * the stored settings for each web service before super.onCreate, so the components built there
 * read local addresses. onTerminate stops the server; s_server is static so tests can reach it.
 */
package com.fendaria.cgm;

import com.fendaria.cgm.settings.CgmDatabaseRepository;
import com.fendaria.cgm.settings.SettingsStore;
import com.fendaria.platform_database.database.CgmDatabaseComponent;

import localserver.LocalServer;

import java.io.IOException;

/**
 * Test helper: the real application, started once its server settings point at a local server
 * on a free port, as a user's stored settings would.
 */
public class LocalServerApplication extends CgmApplication
{
    public static final String ACCOUNT = "patuser1";
    public static final String PASSWORD = "Secret42";

    public static LocalServer s_server;

    @Override
    public void onCreate()
    {
        try
        {
            s_server = LocalServer.start(0, ACCOUNT, PASSWORD);
        }
        catch (IOException e)
        {
            // A server that cannot start fails the application's creation, and with it the test.
            throw new IllegalStateException(e);
        }
        String url = s_server.getUrl();
        // The settings are written through a repository made here, before the application has
        // built its own components.
        SettingsStore settings = CgmDatabaseRepository.create(new CgmDatabaseComponent(this, false)).getKeyValues();
        settings.setShareRealtimeUrl(url + "/share/");
        settings.setBulkDataUploadUrl(url + "/bulkdata/");
        settings.setAppCompatUrl(url + "/appcompat/");
        // Country and legal pages share the one website path.
        settings.setCountryUrl(url + "/website/");
        settings.setLegalUrl(url + "/website/");
        settings.setOAuthUrl(url + "/oauth/");
        super.onCreate();
    }

    @Override
    public void onTerminate()
    {
        s_server.stop();
        super.onTerminate();
    }
}
