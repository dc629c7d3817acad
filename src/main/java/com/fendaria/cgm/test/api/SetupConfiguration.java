package com.fendaria.cgm.test.api;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Test overrides read at startup: the server URLs and the startup options. By default nothing is
 * overridden and no option is set. The properties file holds shareUrl, bulkDataUrl, appCompatUrl
 * and startupOptions (StartupOption names separated by commas); a key left out is not overridden.
 */
public final class SetupConfiguration
{
    private String m_shareUrl;
    private String m_bulkDataUrl;
    private String m_appCompatUrl;
    private final List<StartupOption> m_startupOptions = new ArrayList<>();

    public static SetupConfiguration read(File file) {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        SetupConfiguration configuration = new SetupConfiguration();
        configuration.m_shareUrl = properties.getProperty("shareUrl");
        configuration.m_bulkDataUrl = properties.getProperty("bulkDataUrl");
        configuration.m_appCompatUrl = properties.getProperty("appCompatUrl");
        for (String option : properties.getProperty("startupOptions", "").split(",")) {
            if (!option.trim().isEmpty()) {
                configuration.m_startupOptions.add(StartupOption.valueOf(option.trim()));
            }
        }
        return configuration;
    }

    public List<StartupOption> getStartupOptions() {
        return m_startupOptions;
    }

    public boolean isShareUrl() {
        return m_shareUrl != null;
    }

    public String getShareUrl() {
        return m_shareUrl;
    }

    public boolean isBulkDataUrl() {
        return m_bulkDataUrl != null;
    }

    public String getBulkDataUrl() {
        return m_bulkDataUrl;
    }

    public boolean isAppCompatUrl() {
        return m_appCompatUrl != null;
    }

    public String getAppCompatUrl() {
        return m_appCompatUrl;
    }
}
