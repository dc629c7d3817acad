/*
 * Tracks whether this app instance may run, as reported by a server.
 * performAppCompatabilityServerIO asks the webservice for a validity result, fetches a localized
 * message when that result names one, stores both, and then notifies the listener. getValidity,
 * isAppInvalid and getMessageResult only read those stored results afterwards, so they return null
 * or false until the server call has succeeded. All network work goes through an
 * AppCompatabilityWebservice, which the ServerConfiguration constructor creates and setWebservice
 * can replace.
 */
package com.fendaria.cgm.appcompatability;

import com.fendaria.cgm.appcompatability.exceptions.AppCompatabilityException;
import com.fendaria.cgm.appcompatability.webservice.AppCompatabilityWebservice;
import com.fendaria.cgm.appcompatability.webservice.AppCompatabilityWebserviceClient;
import com.fendaria.cgm.model.AppRuntimeInfo;
import com.fendaria.cgm.model.GetMessageResult;
import com.fendaria.cgm.model.ServerConfiguration;
import com.fendaria.cgm.model.ValidityResult;

import java.util.UUID;

public class AppCompatabilityManager implements AppCompatabilityService
{
    /**
     * performAppCompatabilityServerIO compares the server's message id against this exact text,
     * and a match skips the message request.
     */
    private static final String NULL_GUID = "00000000-0000-0000-0000-000000000000";

    /**
     * Null until performAppCompatabilityServerIO succeeds; isAppInvalid reads this field directly,
     * so disableAppCompatibility has no effect there.
     */
    private ValidityResult m_validityResult; // this is the validity of this application
    /**
     * Assigned only when the validity result carries a message id other than NULL_GUID; otherwise
     * it keeps whatever value it had before.
     */
    private GetMessageResult m_getMessageResult;

    private boolean m_disableAppCompatibility;
    private AppCompatabilityWebservice m_webservice;

    /**
     * Leaves m_webservice null, so setWebservice must be called before checkValidity, getMessage
     * or performAppCompatabilityServerIO.
     */
    public AppCompatabilityManager()
    {

    }

    /**
     * Constructor.
     *
     * @param serverConfiguration, the server configuration
     */
    public AppCompatabilityManager(ServerConfiguration serverConfiguration)
    {
        m_disableAppCompatibility = false;
        m_webservice = new AppCompatabilityWebserviceClient(serverConfiguration);
    }

    /**
     * Construct and return the argument for an exception
     *
     * @return the NullArgument message String
     */
    public static String getNullArgumentMessage()
    {
        return "Argument is null";
    }

    /**
     * Construct and return a String from an exception
     *
     * @param exception, the exception used to create the String
     */
    public static String getRemoteExceptionMessage(Exception exception)
    {
        return "A remote-invocation error occurs on the connection: " + exception.toString();
    }

    @Override
    public final ValidityResult checkValidity(AppRuntimeInfo appRuntimeInfo) throws AppCompatabilityException
    {
        return m_webservice.checkValidity(appRuntimeInfo);
    }

    /**
     * Report a valid environment from getValidity regardless of the server result.
     */
    public final void disableAppCompatibility()
    {
        m_disableAppCompatibility = true;
    }

    @Override
    public final GetMessageResult getMessage(UUID messageGuid, String culture) throws AppCompatabilityException
    {
        return m_webservice.getMessage(messageGuid, culture);
    }

    @Override
    public final GetMessageResult getMessageResult()
    {
        return m_getMessageResult;
    }

    @Override
    public final ValidityResult getValidity()
    {
        ValidityResult result;

        // A new ValidityResult is built on each call while disabled, so callers never receive the
        // stored server result in this mode.
        if (m_disableAppCompatibility)
        {
            // fake validity result
            result = new ValidityResult();
            result.setValidity("ValidEnvironment");
        }
        else
        {
            // May be null if no server call has completed yet.
            result = m_validityResult;
        }

        return result;
    }

    @Override
    public final boolean isAppInvalid()
    {
        // Both null checks come first, so the method returns false before any server result exists
        // or when the result has no validity text; the match ignores case.
        return
            m_validityResult != null &&
            m_validityResult.getValidity() != null &&
            m_validityResult.getValidity().equalsIgnoreCase("InvalidUnsupportedEnvironment");
    }


    @Override
    public final void performAppCompatabilityServerIO(AppRuntimeInfo appRuntimeInfo,
                                                      String cultureName, AppCompatCompleteListener appCompatabilityCallback) throws AppCompatabilityException
    {
        // Check validity for this app instance
        m_validityResult = this.checkValidity(appRuntimeInfo);
        // Needs a non-null result and message id, and a non-matching id must be in UUID text form
        // or UUID.fromString throws IllegalArgumentException.
        if (!m_validityResult.getMessageId().contentEquals(NULL_GUID))
        {
            // Get the message for this app instance
            m_getMessageResult = this.getMessage(UUID.fromString(m_validityResult.getMessageId()), cultureName);
        }

        // notify callback
        if (appCompatabilityCallback != null)
        {
            // Runs on the calling thread, and only when both server calls returned without
            // throwing; an exception skips the callback and leaves earlier fields as they were.
            appCompatabilityCallback.serverCallFinished();
        }
    }

    /**
     * Replaces the client used by later checkValidity and getMessage calls.
     */
    public final void setWebservice(AppCompatabilityWebservice value)
    {
        m_webservice = value;
    }
}
