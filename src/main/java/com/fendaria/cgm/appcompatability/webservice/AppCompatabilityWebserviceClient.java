/*
 * Talks to the app-compatibility server through a Retrofit REST adapter built from a
 * ServerConfiguration. checkValidity and getMessage each wrap a request object and route it
 * through call, which checks the communications switch, runs the request and turns Retrofit
 * failures into typed exceptions. Along the way call records whether the internet or the service
 * looked reachable, so the two last-known flags describe only the most recent call. Requests and
 * client rebuilds are synchronized on this object, so updateConfiguration never swaps the adapter
 * during a request.
 */
package com.fendaria.cgm.appcompatability.webservice;

import com.fendaria.cgm.appcompatability.exceptions.AppCompatabilityException;
import com.fendaria.cgm.appcompatability.exceptions.ServerUnreachableException;
import com.fendaria.cgm.appcompatability.exceptions.ServiceUnavailableException;
import com.fendaria.cgm.appcompatability.webservice.support.WebserviceEndpoint;
import com.fendaria.cgm.logging.AppLog;
import com.fendaria.cgm.model.AppRuntimeInfo;
import com.fendaria.cgm.model.GetMessageResult;
import com.fendaria.cgm.model.ServerConfiguration;
import com.fendaria.cgm.model.ValidityResult;

import java.util.UUID;

import retrofit.Endpoint;
import retrofit.RestAdapter;
import retrofit.RetrofitError;

public class AppCompatabilityWebserviceClient implements AppCompatabilityWebservice
{
    /**
     * Rebuilt by createNewClient on construction and on each updateConfiguration.
     */
    AppCompatabilityWebserviceAPI m_api;
    private Endpoint m_endpoint;
    UUID m_applicationID;

    private boolean lastKnownInternetState;
    private boolean lastKnownServerState;

    /**
     * False by default, so an instance made with the no-argument constructor fails every request
     * with ServerUnreachableException.
     */
    private boolean communicationsEnabled;

    /**
     * Leaves m_api null and communications disabled; call throws before the API is ever touched.
     */
    public AppCompatabilityWebserviceClient()
    {
    }

    public AppCompatabilityWebserviceClient(final ServerConfiguration serverConfiguration)
    {
        lastKnownInternetState = true;
        lastKnownServerState = true;

        communicationsEnabled = true;

        createNewClient(serverConfiguration);
    }

    private synchronized <T> T call(boolean usesSession, ServiceCall<T> serviceCall) throws WebserviceError
    {
        try
        {
            // Both flags are reset to true before each attempt, so a failure recorded earlier does
            // not outlive the next call.
            lastKnownInternetState = true;
            lastKnownServerState = true;
            if (!communicationsEnabled)
            {
                lastKnownInternetState = false;
                throw new ServerUnreachableException();
            }

            try
            {
                return serviceCall.execute();
            }
            catch (RetrofitError e)
            {
                // For an HTTP failure this reads and parses the response body to pick the error
                // type; a network failure maps straight to ServerUnreachable.
                final WebserviceError error = WebserviceError.fromRetrofitError(e);
                if (error.getType() == ErrorType.ServerUnreachable)
                {
                    lastKnownInternetState = false;
                    throw new ServerUnreachableException();
                }
                else if (error.getType() == ErrorType.ServiceUnavailable)
                {
                    lastKnownServerState = false;
                    throw new ServiceUnavailableException();
                }
                else
                {
                    // Any other type goes up as the WebserviceError itself, which checkValidity
                    // and getMessage turn into AppCompatabilityException.
                    throw error;
                }
            }
        }
        catch (Throwable t)
        {
            // pass every exception on to the caller without declaring it
            throw AppCompatabilityWebserviceClient.<RuntimeException>sneakyThrow(t);
        }
    }

    /**
     * Passes false as usesSession.
     */
    private synchronized <T> T callWithoutSession(ServiceCall<T> serviceCall) throws WebserviceError
    {
        return call(false, serviceCall);
    }

    /**
     * Synchronized like call, so it waits for any running request before replacing the endpoint
     * and API proxy.
     */
    private synchronized void createNewClient(ServerConfiguration serverConfiguration)
    {
        m_endpoint = new WebserviceEndpoint(serverConfiguration.getUrl());
        m_applicationID = serverConfiguration.getApplicationId();

        // Log the endpoint in use
        AppLog.i(this.getClass().getSimpleName(), "Setting App Compat endpoint to: " + serverConfiguration.getUrl() + " and application ID to: " + m_applicationID);

        final RestAdapter.Builder builder = new RestAdapter.Builder();

        builder.setLog(new RetrofitLogAdapter());
        builder.setLogLevel(RestAdapter.LogLevel.BASIC);

        builder.setEndpoint(m_endpoint);
        // The interceptor is given this client, so it sees the current m_applicationID and
        // endpoint after each rebuild.
        builder.setRequestInterceptor(new WebserviceRequestInterceptor(this));

        m_api = builder.build().create(AppCompatabilityWebserviceAPI.class);
    }

    /**
     * A WebserviceError becomes a new AppCompatabilityException without a cause, while
     * ServerUnreachableException and ServiceUnavailableException from call pass through unchanged.
     */
    @Override
    public final synchronized ValidityResult checkValidity(final AppRuntimeInfo appRuntimeInfo) throws AppCompatabilityException
    {
        try
        {
            return callWithoutSession(new ValidityCall(this, appRuntimeInfo));
        }
        catch (WebserviceError e)
        {
            throw new AppCompatabilityException();
        }
    }

    @Override
    public final synchronized GetMessageResult getMessage(UUID guid, String culture) throws AppCompatabilityException
    {
        try
        {
            return callWithoutSession(new MessageCall(this, guid, culture));
        }
        catch (WebserviceError e)
        {
            throw new AppCompatabilityException();
        }
    }

    @Override
    public final boolean lastKnownInternetState()
    {
        // Not synchronized; it reports the state left by the last finished call.
        return lastKnownInternetState;
    }

    @Override
    public final boolean lastKnownServerState()
    {
        return lastKnownServerState;
    }

    @Override
    public final void setCommunicationsEnabled(final boolean value)
    {
        // Takes effect at the next call, which then throws ServerUnreachableException and marks
        // the internet as unreachable.
        communicationsEnabled = value;
    }

    public final synchronized void updateConfiguration(ServerConfiguration serverConfiguration)
    {
        createNewClient(serverConfiguration);
    }

    /**
     * Throws the given throwable without the compiler requiring it to be declared.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // Generic type parameters are erased at runtime, so this cast checks nothing and the
        // original throwable is thrown as it is; callers pick RuntimeException for T so nothing
        // needs declaring.
        throw (T) thrown;
    }
}
