/*
 * Gives the presentation layer a CGM interface backed by a CgmProvider and, for login only, a
 * ShareService. Most calls pass straight through: results are converted from internal model
 * objects to Dex* classes, and Dex* inputs are converted back. Presentation callbacks are wrapped
 * in provider callbacks that convert each event, and three maps keep each wrapper under its
 * presentation callback so that unregistering can hand the provider the very instance it was
 * given. The register and unregister methods are synchronized on this adapter because they share
 * these maps.
 */
package com.fendaria.cgm.presentation_supplement;

import com.fendaria.cgm.appcompatability.webservice_exceptions.ServerUnreachableWSException;
import com.fendaria.cgm.appcompatability.webservice_exceptions.ServiceUnavailableWSException;
import com.fendaria.cgm.appcompatability.webservice_exceptions.UnknownWSException;
import com.fendaria.cgm.cgmp.CgmProvider;
import com.fendaria.cgm.model.Glucose;
import com.fendaria.cgm.model.Meter;
import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.model.UserEvent;
import com.fendaria.cgm.presentation.model.DexCgmStateInformation;
import com.fendaria.cgm.presentation.model.DexGlucose;
import com.fendaria.cgm.presentation.model.DexMeter;
import com.fendaria.cgm.presentation.model.DexTransmitterId;
import com.fendaria.cgm.presentation.model.DexTransmitterInfo;
import com.fendaria.cgm.presentation_supplement.model.DexAlertSettings;
import com.fendaria.cgm.presentation_supplement.model.DexUserAlertProperties;
import com.fendaria.cgm.presentation_supplement.model.DexUserEvent;
import com.fendaria.cgm.region1.mgdl.R;
import com.fendaria.cgm.settings.SettingsStore;
import com.fendaria.cgm.share.ShareService;
import com.fendaria.cgm.share.webservice_exceptions.SSO_AuthenticateAccountNotFoundWSException;
import com.fendaria.cgm.share.webservice_exceptions.SSO_AuthenticateMaxAttemptsExceededWSException;
import com.fendaria.cgm.share.webservice_exceptions.SSO_AuthenticatePasswordInvalidWSException;
import com.fendaria.cgm.time.SystemTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The screens' view of the CGM provider: it hands each call on and converts the internal model to
 * the Dex* presentation classes and back.
 */
public class CgmPresentationAdapter implements CgmPresentationExtension
{
    private final CgmProvider m_provider;
    private final ShareService m_shareService;
    /**
     * Keyed by the caller's callback; the value is the wrapper registered with the provider.
     * HashMap is not thread-safe, which is why every access sits in a synchronized method.
     */
    private final Map<CgmDataUpdateCallback, CgmProvider.CgmDataUpdateCallback> m_dataCallbacks = new HashMap<>();
    private final Map<CgmAlertUpdateCallback, CgmProvider.CgmAlertUpdateCallback> m_alertCallbacks = new HashMap<>();
    private final Map<CgmAlertSettingsUpdateCallback, CgmProvider.CgmAlertSettingsUpdateCallback> m_alertSettingsCallbacks = new HashMap<>();

    public CgmPresentationAdapter(CgmProvider provider, ShareService shareService)
    {
        m_provider = provider;
        m_shareService = shareService;
    }

    /**
     * Passes the meter value and time through unchanged; no range check happens at this layer.
     */
    @Override
    public void calibrate(int meterBG, SystemTime calibrationTime) { m_provider.calibrate(meterBG, calibrationTime); }

    @Override
    public DexCgmStateInformation getCurrentCgmStateInformation()
    {
        // Converts whatever record the provider holds at the moment of the call; nothing is cached
        // here, so each call asks the provider again.
        return DexCgmStateInformation.fromInternal(m_provider.getCurrentDisplayGlucoseRecord());
    }

    @Override
    public List<DexGlucose> getCgmDataInInterval(SystemTime startTimeInclusive, SystemTime endTimeExclusive)
    {
        List<DexGlucose> result = new ArrayList<>();
        for (Glucose glucose : m_provider.getCgmDataInInterval(startTimeInclusive, endTimeExclusive).getGlucoseValues())
        {
            // Keeps only records strictly before the end, whatever the provider returns: with an
            // end of 1000 s, a record at 1000 s is dropped and one at 999 s is kept. The start
            // bound is not checked again here.
            if (glucose.getSystemTimeStamp().getTimeInSeconds() < endTimeExclusive.getTimeInSeconds())
            { result.add(DexGlucose.fromInternal(glucose)); }
        }
        return result;
    }

    @Override
    public DexMeter getLastCalibration()
    {
        Meter meter = m_provider.getLastCalibration();
        // Null passes through when there has been no calibration, so callers must check for it.
        return meter != null ? DexMeter.fromInternal(meter) : null;
    }

    @Override
    public void startSensor(SystemTime sensorStart) { m_provider.startSensor(sensorStart); }

    @Override
    public void stopSensor(SystemTime sensorStop) { m_provider.stopSensor(sensorStop); }

    @Override
    public void teardown() { m_provider.teardown(); }

    @Override
    public void startServices() { m_provider.startServices(); }

    @Override
    public SystemTime getSensorInsertionTime() { return m_provider.getSensorInsertionTime(); }

    @Override
    public void setTransmitterId(DexTransmitterId transmitterId)
    {
        // Converted through the string form; TransmitterId validates nothing, so any check has to
        // happen before this call.
        m_provider.setTransmitterId(new TransmitterId(transmitterId.toString()));
    }

    @Override
    public DexTransmitterInfo getTransmitterInfo() { return DexTransmitterInfo.fromInternal(m_provider.getTransmitterInfo()); }

    @Override
    public synchronized void registerCgmAlertUpdateCallback(final CgmAlertUpdateCallback eventCallback)
    {
        // The wrapper converts each internal event to its presentation form before calling the
        // caller's callback, on whatever thread the provider delivers it.
        CgmProvider.CgmAlertUpdateCallback callback = new CgmProvider.CgmAlertUpdateCallback()
        {
            @Override
            public void evAlertData(com.fendaria.cgm.cgmp.EvCgmAlertUpdate event) { eventCallback.evAlertData(EvCgmAlertUpdate.fromInternal(event)); }
        };
        // A second registration of the same callback replaces this entry, and unregister then
        // removes only the newest wrapper from the provider.
        m_alertCallbacks.put(eventCallback, callback);
        m_provider.registerCgmAlertUpdateCallback(callback);
    }

    @Override
    public synchronized void unregisterCgmAlertUpdateCallback(CgmAlertUpdateCallback eventCallback)
    {
        CgmProvider.CgmAlertUpdateCallback callback = m_alertCallbacks.remove(eventCallback);
        // Unregistering a callback that was never registered, or unregistering it twice, finds no
        // wrapper and does nothing.
        if (callback != null) { m_provider.unregisterCgmAlertUpdateCallback(callback); }
    }

    @Override
    public synchronized void registerCgmDataUpdateCallback(final CgmDataUpdateCallback eventCallback)
    {
        CgmProvider.CgmDataUpdateCallback callback = new CgmProvider.CgmDataUpdateCallback()
        {
            @Override
            public void evCgmData(com.fendaria.cgm.cgmp.EvCgmDataUpdate event) { eventCallback.evCgmData(EvCgmDataUpdate.fromInternal(event)); }
        };
        m_dataCallbacks.put(eventCallback, callback);
        m_provider.registerCgmDataUpdateCallback(callback);
    }

    @Override
    public synchronized void unregisterCgmDataUpdateCallback(CgmDataUpdateCallback eventCallback)
    {
        CgmProvider.CgmDataUpdateCallback callback = m_dataCallbacks.remove(eventCallback);
        if (callback != null) { m_provider.unregisterCgmDataUpdateCallback(callback); }
    }

    @Override
    public void updateAlertSettings(DexUserAlertProperties userAlertProperties)
    {
        m_provider.updateAlertSettings(DexUserAlertProperties.toInternal(userAlertProperties));
    }

    @Override
    public DexAlertSettings getAlertSettings() { return DexAlertSettings.fromInternal(m_provider.getAlertSettings()); }

    @Override
    public void setUserEvent(DexUserEvent userEvent) { m_provider.setUserEvent(userEvent.toInternal()); }

    @Override
    public SettingsStore getKeyValues() { return m_provider.getKeyValues(); }

    @Override
    public List<DexUserEvent> getUserEvents(SystemTime startFrom, SystemTime endAt)
    {
        List<DexUserEvent> result = new ArrayList<>();
        // Converted one by one in the provider's order; an empty provider list gives an empty
        // result.
        for (UserEvent event : m_provider.getUserEvents(startFrom, endAt)) { result.add(DexUserEvent.fromInternal(event)); }
        return result;
    }

    @Override
    public List<DexMeter> getMetersFromCurrentSession()
    {
        List<DexMeter> result = new ArrayList<>();
        for (Meter meter : m_provider.getMetersFromCurrentSession()) { result.add(DexMeter.fromInternal(meter)); }
        return result;
    }

    @Override
    public boolean hasCompletedSensorWarmUpAtLeastOnce() { return m_provider.hasCompletedSensorWarmUpAtLeastOnce(); }

    /**
     * The session lasts the transmitter's session days from the sensor insertion.
     */
    @Override
    public int getSessionPercentPeriodComplete()
    {
        SystemTime insertionTime = m_provider.getSensorInsertionTime();
        long sessionSeconds = TimeUnit.DAYS.toSeconds(m_provider.getTransmitterInfo().getSessionTimeDays());
        // An unknown insertion time or a session length of zero or less gives 0, which also keeps
        // the division below from dividing by zero.
        if (insertionTime.equals(SystemTime.Unknown) || sessionSeconds <= 0) { return 0; }
        long elapsedSeconds = SystemTime.getCurrentSystemTime().getTimeInSeconds() - insertionTime.getTimeInSeconds();
        // Multiplies before dividing so that integer division keeps its precision, then clamps to
        // 0..100: with a 10-day session (864000 s) and 432000 s elapsed the result is 50, an
        // insertion time in the future gives 0, and 11 days elapsed gives 100.
        return (int) Math.max(0, Math.min(100, elapsedSeconds * 100 / sessionSeconds));
    }

    @Override
    public void resetAlertSettings() { m_provider.resetAlertSettings(); }

    @Override
    public Integer doSynchronousLogin(String username, String password)
    {
        // Runs the login on the calling thread and waits for its result.
        try
        {
            m_shareService.login(username, password);
            // 0 means success; each failure returns a string resource id for the message to show,
            // and 0 is never a valid Android resource id, so callers can tell the two apart.
            return 0;
        }
        catch (SSO_AuthenticateAccountNotFoundWSException e) { return R.string.dex_login_screen_error_nonexistent_username; }
        catch (SSO_AuthenticatePasswordInvalidWSException e) { return R.string.dex_login_screen_error_invalid_password; }
        catch (SSO_AuthenticateMaxAttemptsExceededWSException e) { return R.string.dex_login_screen_error_max_attempts; }
        catch (ServerUnreachableWSException | ServiceUnavailableWSException e) { return R.string.dex_general_server_down; }
        catch (UnknownWSException e) { return R.string.toast_server_error; }
    }

    @Override
    public synchronized void registerAlertSettingsUpdateCallback(final CgmAlertSettingsUpdateCallback callback)
    {
        // Same wrapping and map bookkeeping as the alert and data callbacks, applied to alert
        // settings events.
        CgmProvider.CgmAlertSettingsUpdateCallback internal = new CgmProvider.CgmAlertSettingsUpdateCallback()
        {
            @Override
            public void evAlertSettingsData(com.fendaria.cgm.cgmp.EvCgmAlertSettingsUpdate event) { callback.evAlertSettingsData(EvCgmAlertSettingsUpdate.fromInternal(event)); }
        };
        m_alertSettingsCallbacks.put(callback, internal);
        m_provider.registerAlertSettingsUpdateCallback(internal);
    }

    @Override
    public synchronized void unregisterAlertSettingsUpdateCallback(CgmAlertSettingsUpdateCallback callback)
    {
        CgmProvider.CgmAlertSettingsUpdateCallback internal = m_alertSettingsCallbacks.remove(callback);
        if (internal != null) { m_provider.unregisterAlertSettingsUpdateCallback(internal); }
    }
}
