/*
 * Syncs three account settings between the local SettingsStore, the CGM provider's alert settings
 * and the share server's named values. loadAllNamedValues pulls server values into the local
 * settings, while uploadNamedValuesIfNeeded and uploadNamedValue push local values back and use a
 * per-helper map of what the server last held to skip unchanged ones. A persisted
 * NamedValueNeedsUpload flag carries a failed upload over to the next pass.
 */
package com.fendaria.cgm.share;

import com.fendaria.cgm.appcompatability.webservice_exceptions.BaseWSException;
import com.fendaria.cgm.appcompatability.webservice_exceptions.ServerUnreachableWSException;
import com.fendaria.cgm.appcompatability.webservice_exceptions.ServiceUnavailableWSException;
import com.fendaria.cgm.appcompatability.webservice_exceptions.UnknownWSException;
import com.fendaria.cgm.cgmp.CgmProvider;
import com.fendaria.cgm.logging.AppLog;
import com.fendaria.cgm.model.UserAlertProperties;
import com.fendaria.cgm.settings.CgmRepository;
import com.fendaria.cgm.settings.SettingsStore;
import com.fendaria.cgm.share.webservice.ShareWebservice;
import com.fendaria.cgm.share.webservice_exceptions.NamedValueReadFailedWSException;
import com.fendaria.cgm.share.webservice_exceptions.NamedValueUpdateFailedWSException;
import com.google.gson.Gson;

import java.util.EnumMap;
import java.util.Map;

/**
 * Keeps the settings that follow the account (sharing on or off, the alert settings, the graph
 * height) as named values on the share server.
 */
public final class NamedValueHelpers
{
    private NamedValueHelpers()
    {
    }

    /**
     * The settings kept on the server; each name is the named value's name.
     */
    public enum NamedValues
    {
        /**
         * Each constant's name() is the server key, so renaming one stops it from loading and
         * uploads it under the new key. A new constant needs its own case in readLocalValue and
         * writeLocalValue; otherwise it falls into their default and is read and written as the
         * graph height.
         */
        ShareEnabled,
        AlertSettings,
        GraphHeight
    }

    /**
     * Loads the named values into the settings at login and uploads each setting whose value
     * differs from what the server last had. A failed upload sets NamedValueNeedsUpload, and the
     * next uploadNamedValuesIfNeeded uploads them all.
     */
    public static class NamedValueHelper
    {
        private static final Gson GSON = new Gson();

        private final ShareWebservice m_webservice;
        private final CgmRepository m_dal;
        private final CgmProvider m_cgmProvider;
        /**
         * Starts empty, so unless a load has filled it, the first uploadNamedValuesIfNeeded
         * compares each local value with null and uploads all of them.
         */
        private final Map<NamedValues, String> m_serverValues = new EnumMap<>(NamedValues.class);

        public NamedValueHelper(ShareWebservice webservice, CgmRepository dal, CgmProvider cgmProvider)
        {
            m_webservice = webservice;
            m_dal = dal;
            m_cgmProvider = cgmProvider;
        }

        public synchronized void loadAllNamedValues() throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException
        {
            // Server names that match no constant are skipped. A value that fails to parse, such
            // as a non-numeric graph height, throws out of the loop and stops the load.
            for (String name : m_webservice.ListValueNames())
            {
                for (NamedValues namedValue : NamedValues.values())
                {
                    if (namedValue.name().equals(name))
                    {
                        try
                        {
                            String value = m_webservice.ReadNamedValue(name);
                            writeLocalValue(namedValue, value);
                            m_serverValues.put(namedValue, value);
                        }
                        catch (NamedValueReadFailedWSException e)
                        {
                            AppLog.w(getClass().getSimpleName(), "Named value " + name + " vanished while loading.");
                        }
                    }
                }
            }
        }

        public synchronized void uploadNamedValuesIfNeeded()
        {
            String username = m_dal.getKeyValues().getUsername();
            if (username == null || username.isEmpty())
            {
                // With no account there is nothing to upload, and the needs-upload flag is left as
                // it is.
                return;
            }

            boolean uploadAll = m_dal.getKeyValues().getNamedValueNeedsUpload();
            // Cleared before the loop so that any upload failing inside it sets the flag again for
            // the next pass.
            m_dal.getKeyValues().setNamedValueNeedsUpload(false);
            for (NamedValues namedValue : NamedValues.values())
            {
                if (uploadAll || !readLocalValue(namedValue).equals(m_serverValues.get(namedValue)))
                {
                    uploadNamedValue(namedValue);
                }
            }
        }

        public synchronized void uploadNamedValue(NamedValues namedValue)
        {
            String value = readLocalValue(namedValue);
            try
            {
                try
                {
                    m_webservice.UpdateNamedValue(namedValue.name(), value);
                }
                catch (NamedValueUpdateFailedWSException e)
                {
                    // An update failure is taken to mean the value does not exist yet, so it is
                    // created instead.
                    m_webservice.CreateNamedValue(namedValue.name(), value);
                }
                // Reached only if the update or the create succeeded; on failure the map keeps the
                // old value, so the next comparison still sees a difference.
                m_serverValues.put(namedValue, value);
            }
            catch (BaseWSException e)
            {
                // BaseWSException covers every exception either call declares, the create failure
                // included, since this method declares none.
                AppLog.w(getClass().getSimpleName(), "Upload of named value " + namedValue + " failed: " + e);
                m_dal.getKeyValues().setNamedValueNeedsUpload(true);
            }
        }

        private String readLocalValue(NamedValues namedValue)
        {
            SettingsStore settings = m_dal.getKeyValues();
            switch (namedValue)
            {
                case ShareEnabled: return Boolean.toString(settings.getShareEnabled());
                // Serialized afresh each time, so the comparison with the server copy is a string
                // match on the JSON.
                case AlertSettings: return GSON.toJson(m_cgmProvider.getAlertSettings().getAllUserAlertProperties());
                default: return Integer.toString(settings.getGraphHeight());
            }
        }

        private void writeLocalValue(NamedValues namedValue, String value)
        {
            SettingsStore settings = m_dal.getKeyValues();
            switch (namedValue)
            {
                case ShareEnabled: settings.setShareEnabled(Boolean.parseBoolean(value)); break;
                case AlertSettings:
                    // Each stored entry is applied through the provider one at a time rather than
                    // replacing all alert settings at once.
                    for (UserAlertProperties alertProperties : GSON.fromJson(value, UserAlertProperties[].class))
                    {
                        m_cgmProvider.updateAlertSettings(alertProperties);
                    }
                    break;
                default: settings.setGraphHeight(Integer.parseInt(value));
            }
        }
    }
}
