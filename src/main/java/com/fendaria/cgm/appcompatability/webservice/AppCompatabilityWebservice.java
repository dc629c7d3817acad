/*
 * Implementations answer the validity check and message lookups. They also report how the last
 * call went and accept a switch that turns communication on or off.
 */
package com.fendaria.cgm.appcompatability.webservice;

import com.fendaria.cgm.appcompatability.exceptions.AppCompatabilityException;
import com.fendaria.cgm.model.AppRuntimeInfo;
import com.fendaria.cgm.model.GetMessageResult;
import com.fendaria.cgm.model.ValidityResult;

import java.util.UUID;

/**
 * The app-compatibility server's calls, and the state of the last call.
 */
public interface AppCompatabilityWebservice
{
    ValidityResult checkValidity(AppRuntimeInfo appRuntimeInfo) throws AppCompatabilityException;

    GetMessageResult getMessage(UUID messageGuid, String culture) throws AppCompatabilityException;

    /**
     * These report what earlier calls found; neither contacts the server.
     */
    boolean lastKnownInternetState();

    boolean lastKnownServerState();

    void setCommunicationsEnabled(boolean value);
}
