/*
 * Implements ShareWebservice by routing each server request through one synchronized helper, which
 * opens a session on demand and turns retrofit failures into the app's web-service exceptions. The
 * component holds the login credentials and the current session id. LoginPublisherAccountByName
 * and setUsernameAndPassword fill them, any session-using call logs in with them when no id is
 * held, and LogoutPublisherAccount clears them. Each public method hands call() a lambda that
 * receives the session id, together with the exception classes it declares. On failure,
 * toWSException chooses the exception and records whether the network or the server was last seen
 * down.
 */
package com.fendaria.cgm.share.webservice;

import com.fendaria.cgm.appcompatability.webservice.support.ErrorResponse;
import com.fendaria.cgm.appcompatability.webservice_exceptions.BaseWSException;
import com.fendaria.cgm.appcompatability.webservice_exceptions.ServerUnreachableWSException;
import com.fendaria.cgm.appcompatability.webservice_exceptions.ServiceUnavailableWSException;
import com.fendaria.cgm.appcompatability.webservice_exceptions.UnknownWSException;
import com.fendaria.cgm.logging.AppLog;
import com.fendaria.cgm.model.Glucose;
import com.fendaria.cgm.model.ServerConfiguration;
import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.settings.SettingsStore;
import com.fendaria.cgm.share.webservice.jsonobjects.ContactInfo;
import com.fendaria.cgm.share.webservice.jsonobjects.DateTimeType;
import com.fendaria.cgm.share.webservice.jsonobjects.FollowerAlertSettings;
import com.fendaria.cgm.share.webservice.jsonobjects.FollowerInvitationBody;
import com.fendaria.cgm.share.webservice.jsonobjects.ListFollowersFollower;
import com.fendaria.cgm.share.webservice.jsonobjects.ReceiverAssignmentStatus;
import com.fendaria.cgm.share.webservice.jsonobjects.RuntimeInfo;
import com.fendaria.cgm.share.webservice.jsonobjects.ServerEGV;
import com.fendaria.cgm.share.webservice_exceptions.ContactAlreadyDeletedWSException;
import com.fendaria.cgm.share.webservice_exceptions.DuplicateEgvPostedWSException;
import com.fendaria.cgm.share.webservice_exceptions.FutureEgvPostedWSException;
import com.fendaria.cgm.share.webservice_exceptions.InvalidEmailAddressWSException;
import com.fendaria.cgm.share.webservice_exceptions.MonitoredReceiverNotAssignedWSException;
import com.fendaria.cgm.share.webservice_exceptions.MonitoredReceiverSerialNumberDoesNotMatchWSException;
import com.fendaria.cgm.share.webservice_exceptions.MonitoringSessionAlreadyActiveWSException;
import com.fendaria.cgm.share.webservice_exceptions.MonitoringSessionNotActiveWSException;
import com.fendaria.cgm.share.webservice_exceptions.NamedValueCreateFailedWSException;
import com.fendaria.cgm.share.webservice_exceptions.NamedValueDeleteFailedWSException;
import com.fendaria.cgm.share.webservice_exceptions.NamedValueReadFailedWSException;
import com.fendaria.cgm.share.webservice_exceptions.NamedValueUpdateFailedWSException;
import com.fendaria.cgm.share.webservice_exceptions.SSO_AuthenticateAccountNotFoundWSException;
import com.fendaria.cgm.share.webservice_exceptions.SSO_AuthenticateMaxAttemptsExceededWSException;
import com.fendaria.cgm.share.webservice_exceptions.SSO_AuthenticatePasswordInvalidWSException;
import com.fendaria.cgm.share.webservice_exceptions.SerialNumberAssignedToSomeoneElseWSException;
import com.fendaria.cgm.share.webservice_exceptions.SubscriptionNotPausableStateWSException;
import com.fendaria.cgm.share.webservice_exceptions.SubscriptionNotPausedWSException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import retrofit.Endpoint;
import retrofit.RestAdapter;
import retrofit.RetrofitError;

/**
 * Talks to the share server through retrofit. The base URL is the ShareRealtimeUrl setting when
 * one is stored, else the configured URL. Publisher calls log in first when no session is open and
 * credentials are known. An HTTP error body {"Code":"<name>","Message":"..."} becomes the
 * exception of that name if the call declares it, else UnknownWSException.
 */
public class ShareWebserviceComponent implements ShareWebservice
{
    private static final String TAG = ShareWebserviceComponent.class.getSimpleName();

    /**
     * Built once; its endpoint still reads the base URL each time it is asked.
     */
    private final ShareWebserviceApi m_api;
    /**
     * Sent in every login body and as the query of updateRuntimeInfo; fixed for the component's
     * life.
     */
    private final UUID m_applicationId;
    /**
     * Null until a login succeeds or setUsernameAndPassword stores a value; while it is null,
     * call() never logs in by itself.
     */
    private String m_username;
    private String m_password;
    /**
     * Null means no session, and call() then fills it lazily. Every write to it happens inside a
     * synchronized method.
     */
    private String m_sessionId;
    /**
     * Both flags start true, are reset to true at the start of each call(), and are set false only
     * by toWSException, so they describe the latest request alone. Example: a NETWORK failure
     * leaves lastKnownInternetState false until the next call begins.
     */
    private boolean m_lastKnownInternetState = true;
    private boolean m_lastKnownServerState = true;

    /**
     * Lets call() run the optional login first and then pass in the resulting session id; lambdas
     * for /General requests ignore the argument.
     */
    private interface ServiceCall<T>
    {
        T execute(String sessionId);
    }

    public ShareWebserviceComponent(final ServerConfiguration serverConfiguration, final SettingsStore settings)
    {
        m_applicationId = serverConfiguration.getApplicationId();
        // An Endpoint object rather than a fixed URL, so the ShareRealtimeUrl setting is looked up
        // again whenever retrofit asks for the URL.
        Endpoint endpoint = new Endpoint()
        {
            @Override
            public String getUrl()
            {
                String url = settings.getShareRealtimeUrl();
                // Null and the empty string both fall back to the configured URL; any other stored
                // value is used as it is.
                return (url == null || url.isEmpty()) ? serverConfiguration.getUrl().toString() : url;
            }

            @Override
            public String getName()
            {
                return "Share";
            }
        };
        // No converter or client is set, so retrofit's defaults decode the JSON and carry the
        // requests.
        m_api = new RestAdapter.Builder().setEndpoint(endpoint).build().create(ShareWebserviceApi.class);
    }

    /**
     * Runs one request. The server's error codes that the caller declares are thrown as such, all
     * others as UnknownWSException.
     */
    private synchronized <T> T call(boolean usesSession, ServiceCall<T> serviceCall, Class<?>... declared)
            throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException
    {
        // Resetting both flags first keeps an earlier failure from outliving a request that now
        // succeeds.
        m_lastKnownInternetState = true;
        m_lastKnownServerState = true;
        try
        {
            // The login runs inside this try, so its own failure is mapped with the caller's
            // declared list. Example: a wrong stored password during
            // ChangePublisherAccountPassword becomes SSO_AuthenticatePasswordInvalidWSException,
            // but during ReadContact it becomes UnknownWSException. With no stored username, the
            // lambda gets a null session id.
            if (usesSession && m_sessionId == null && m_username != null)
            {
                // The new id stays stored even if the request below then fails.
                m_sessionId = m_api.LoginPublisherAccountByName(new ShareWebserviceApi.Credentials(m_username, m_password, m_applicationId));
            }
            return serviceCall.execute(m_sessionId);
        }
        catch (RetrofitError error)
        {
            // sneakyThrow always throws, so this throw only satisfies the compiler. What leaves is
            // the checked exception from toWSException: one of the three in this method's throws
            // clause or one the caller passed in declared.
            throw ShareWebserviceComponent.<RuntimeException>sneakyThrow(toWSException(error, declared));
        }
    }

    /**
     * Returns rather than throws, so call() can throw the result without the compiler requiring a
     * declaration.
     */
    private BaseWSException toWSException(RetrofitError error, Class<?>[] declared)
    {
        // NETWORK means no HTTP response arrived, so no body is read and only the internet flag is
        // lowered.
        if (error.getKind() == RetrofitError.Kind.NETWORK)
        {
            m_lastKnownInternetState = false;
            return new ServerUnreachableWSException();
        }

        ErrorResponse errorResponse = null;
        try
        {
            // Decoding uses the adapter's converter. An error page that is not JSON fails here and
            // is caught below, leaving errorResponse null.
            errorResponse = (ErrorResponse) error.getBodyAs(ErrorResponse.class);
        }
        catch (RuntimeException notJson)
        {
            // Not a JSON error body; the status code decides below.
        }
        // Zero stands in when retrofit holds no response, which matches neither 503 nor any code.
        int status = (error.getResponse() != null) ? error.getResponse().getStatus() : 0;
        // A server-sent Code wins over the status. Without one, HTTP 503 maps to
        // ServiceUnavailable and every other status to UnknownException. Example: a 503 with an
        // HTML body gives ServiceUnavailable, while a 500 with {"Code":"ContactAlreadyDeleted"}
        // gives ContactAlreadyDeleted.
        String code = (errorResponse != null && errorResponse.Code != null) ? errorResponse.Code
                : (status == 503 ? "ServiceUnavailable" : "UnknownException");
        AppLog.w(TAG, code + ": " + (errorResponse != null ? errorResponse.Message : error.getMessage()));

        // Checked before the declared list, so ServiceUnavailable, from the status or from the
        // body, always lowers the server flag whatever the caller declared.
        if (code.equals("ServiceUnavailable"))
        {
            m_lastKnownServerState = false;
            return new ServiceUnavailableWSException();
        }
        // Matching is by simple class name: code ContactAlreadyDeleted selects a declared class
        // named ContactAlreadyDeletedWSException. With an empty declared list, every remaining
        // code ends in UnknownWSException.
        for (Class<?> type : declared)
        {
            if (type.getSimpleName().equals(code + "WSException"))
            {
                try
                {
                    // The class needs a no-argument constructor that can be invoked; if none is
                    // found or it cannot be called, the loop stops and the code falls through.
                    return (BaseWSException) type.getDeclaredConstructor().newInstance();
                }
                catch (ReflectiveOperationException e)
                {
                    break;
                }
            }
        }
        return new UnknownWSException();
    }

    /**
     * Passes usesSession false, so it neither logs in first nor touches the stored session and
     * credentials.
     */
    @Override
    public final synchronized UUID AuthenticatePublisherAccount(final String username, final String password) throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException
    {
        return call(false, s -> m_api.AuthenticatePublisherAccount(new ShareWebserviceApi.Credentials(username, password, m_applicationId)));
    }

    /**
     * The stored password changes only after the server accepts it, so later implicit logins use
     * the new one; if the call throws, the old password stays.
     */
    @Override
    public final synchronized void ChangePublisherAccountPassword(String oldPassword, String newPassword) throws SSO_AuthenticatePasswordInvalidWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException
    {
        call(true, s -> m_api.ChangePublisherAccountPassword(s, new ShareWebserviceApi.PasswordChange(oldPassword, newPassword)), SSO_AuthenticatePasswordInvalidWSException.class);
        m_password = newPassword;
    }

    /**
     * Like every receiver call, this passes the TransmitterId's toString as the serial number.
     */
    @Override
    public final ReceiverAssignmentStatus CheckMonitoredReceiverAssignmentStatus(TransmitterId id) throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException
    {
        return call(true, s -> m_api.CheckMonitoredReceiverAssignmentStatus(s, id.toString()));
    }

    @Override
    public final UUID CreateContact(String accountDisplayName, String accountEMail) throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException
    {
        return call(true, s -> m_api.CreateContact(s, accountDisplayName, accountEMail));
    }

    /**
     * Each of the four named-value methods declares only its own failure class, so, for example, a
     * read-failure code arriving here becomes UnknownWSException.
     */
    @Override
    public final void CreateNamedValue(String key, String value) throws NamedValueCreateFailedWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException
    {
        call(true, s -> m_api.CreateNamedValue(s, key, value), NamedValueCreateFailedWSException.class);
    }

    @Override
    public final UUID CreateSubscriptionInvitation(UUID contactId, FollowerInvitationBody subscriptionParams) throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException
    {
        return call(true, s -> m_api.CreateSubscriptionInvitation(s, contactId, subscriptionParams));
    }

    @Override
    public final void DeleteAllNamedValues() throws NamedValueDeleteFailedWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException
    {
        call(true, s -> m_api.DeleteAllNamedValues(s), NamedValueDeleteFailedWSException.class);
    }

    @Override
    public final void DeleteContact(UUID contactId) throws ContactAlreadyDeletedWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException
    {
        call(true, s -> m_api.DeleteContact(s, contactId), ContactAlreadyDeletedWSException.class);
    }

    @Override
    public final boolean DoesContactExistByName(String accountDisplayName) throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException
    {
        return call(true, s -> m_api.DoesContactExistByName(s, accountDisplayName));
    }

    /**
     * Asks the server, unlike isSessionActive, which only checks for a local id.
     */
    @Override
    public final boolean IsRemoteMonitoringSessionActive() throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException
    {
        return call(true, s -> m_api.IsRemoteMonitoringSessionActive(s));
    }

    @Override
    public final List<ListFollowersFollower> ListPublisherAccountSubscriptions() throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException
    {
        return call(true, s -> m_api.ListPublisherAccountSubscriptions(s));
    }

    @Override
    public final List<String> ListValueNames() throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException
    {
        return call(true, s -> m_api.ListValueNames(s));
    }

    /**
     * usesSession false prevents a login with the old stored credentials first. A failed login
     * throws before the assignments, so any earlier session and credentials stay in place.
     */
    @Override
    public final synchronized void LoginPublisherAccountByName(String accountName, String password) throws SSO_AuthenticateAccountNotFoundWSException, SSO_AuthenticateMaxAttemptsExceededWSException, SSO_AuthenticatePasswordInvalidWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException
    {
        m_sessionId = call(false, s -> m_api.LoginPublisherAccountByName(new ShareWebserviceApi.Credentials(accountName, password, m_applicationId)),
                SSO_AuthenticateAccountNotFoundWSException.class, SSO_AuthenticateMaxAttemptsExceededWSException.class, SSO_AuthenticatePasswordInvalidWSException.class);
        m_username = accountName;
        m_password = password;
    }

    /**
     * Also forgets the credentials, so that no later call logs in again by itself.
     */
    @Override
    public final synchronized void LogoutPublisherAccount() throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException
    {
        // With no session held but credentials stored, call() logs in first only to log out. If
        // the request throws, the clearing below is skipped and the session and credentials
        // remain.
        call(true, s -> m_api.LogoutPublisherAccount(s));
        m_sessionId = null;
        m_username = null;
        m_password = null;
    }

    @Override
    public final void PauseSubscription(UUID subscriptionId) throws ServerUnreachableWSException, ServiceUnavailableWSException, SubscriptionNotPausableStateWSException, UnknownWSException
    {
        call(true, s -> m_api.PauseSubscription(s, subscriptionId), SubscriptionNotPausableStateWSException.class);
    }

    /**
     * Records are converted in list order, outside the lock and before any request, so a
     * conversion failure throws before anything is sent; an empty list posts an empty array.
     */
    @Override
    public final void PostReceiverEgvRecords(TransmitterId id, List<Glucose> glucoseRecords) throws DuplicateEgvPostedWSException, FutureEgvPostedWSException, MonitoringSessionNotActiveWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException
    {
        final List<ServerEGV> egvs = new ArrayList<>();
        for (Glucose egv : glucoseRecords)
        {
            egvs.add(ServerEGV.fromLocalEGV(egv));
        }
        call(true, s -> m_api.PostReceiverEgvRecords(s, id.toString(), egvs),
                DuplicateEgvPostedWSException.class, FutureEgvPostedWSException.class, MonitoringSessionNotActiveWSException.class);
    }

    @Override
    public final ContactInfo ReadContact(UUID contactId) throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException
    {
        return call(true, s -> m_api.ReadContact(s, contactId));
    }

    @Override
    public final String ReadNamedValue(String key) throws NamedValueReadFailedWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException
    {
        return call(true, s -> m_api.ReadNamedValue(s, key), NamedValueReadFailedWSException.class);
    }

    @Override
    public final String ReadPublisherAccountCountryCode() throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException
    {
        return call(true, s -> m_api.ReadPublisherAccountCountryCode(s));
    }

    @Override
    public final String ReadPublisherAccountDisplayName() throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException
    {
        return call(true, s -> m_api.ReadPublisherAccountDisplayName(s));
    }

    @Override
    public final String ReadPublisherAccountEmail() throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException
    {
        return call(true, s -> m_api.ReadPublisherAccountEmail(s));
    }

    @Override
    public final byte[] ReadPublisherAccountImage() throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException
    {
        return call(true, s -> m_api.ReadPublisherAccountImage(s));
    }

    /**
     * Both limits are passed on unchecked; minuteCount becomes the minutes query value.
     */
    @Override
    public final List<ServerEGV> ReadPublisherLatestGlucoseValues(int maxCount, int minuteCount) throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException
    {
        return call(true, s -> m_api.ReadPublisherLatestGlucoseValues(s, maxCount, minuteCount));
    }

    @Override
    public final FollowerAlertSettings ReadSubscriptionAlerts(UUID subscriptionId) throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException
    {
        return call(true, s -> m_api.ReadSubscriptionAlerts(s, subscriptionId));
    }

    @Override
    public final UUID ReadSubscriptionInviteId(UUID subscriptionId) throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException
    {
        return call(true, s -> m_api.ReadSubscriptionInviteId(s, subscriptionId));
    }

    @Override
    public final void ReplacePublisherAccountMonitoredReceiver(TransmitterId transmitterId) throws SerialNumberAssignedToSomeoneElseWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException
    {
        call(true, s -> m_api.ReplacePublisherAccountMonitoredReceiver(s, transmitterId.toString()), SerialNumberAssignedToSomeoneElseWSException.class);
    }

    @Override
    public final void ResumeSubscription(UUID subscriptionId) throws ServerUnreachableWSException, ServiceUnavailableWSException, SubscriptionNotPausedWSException, UnknownWSException
    {
        call(true, s -> m_api.ResumeSubscription(s, subscriptionId), SubscriptionNotPausedWSException.class);
    }

    /**
     * Only these three server codes get their own exceptions here; any other code, apart from
     * ServiceUnavailable, becomes UnknownWSException.
     */
    @Override
    public final void StartRemoteMonitoringSession(TransmitterId transmitterId) throws MonitoredReceiverNotAssignedWSException, MonitoredReceiverSerialNumberDoesNotMatchWSException, MonitoringSessionAlreadyActiveWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException
    {
        call(true, s -> m_api.StartRemoteMonitoringSession(s, transmitterId.toString()),
                MonitoredReceiverNotAssignedWSException.class, MonitoredReceiverSerialNumberDoesNotMatchWSException.class, MonitoringSessionAlreadyActiveWSException.class);
    }

    @Override
    public final void StopMonitoringReceiver() throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException
    {
        call(true, s -> m_api.StopMonitoringReceiver(s));
    }

    @Override
    public final void StopRemoteMonitoringSession() throws MonitoringSessionNotActiveWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException
    {
        call(true, s -> m_api.StopRemoteMonitoringSession(s), MonitoringSessionNotActiveWSException.class);
    }

    /**
     * Needs no session, so it works before login and never triggers an implicit login.
     */
    @Override
    public final DateTimeType SystemUtcTime() throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException
    {
        return call(false, s -> m_api.SystemUtcTime());
    }

    @Override
    public final void UpdateContactName(UUID contactId, String displayName) throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException
    {
        call(true, s -> m_api.UpdateContactName(s, contactId, displayName));
    }

    @Override
    public final void UpdateNamedValue(String key, String value) throws NamedValueUpdateFailedWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException
    {
        call(true, s -> m_api.UpdateNamedValue(s, key, value), NamedValueUpdateFailedWSException.class);
    }

    @Override
    public final void UpdatePublisherAccountDisplayName(String accountDisplayName) throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException
    {
        call(true, s -> m_api.UpdatePublisherAccountDisplayName(s, accountDisplayName));
    }

    @Override
    public final void UpdatePublisherAccountEmail(String accountEMail) throws InvalidEmailAddressWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException
    {
        call(true, s -> m_api.UpdatePublisherAccountEmail(s, accountEMail), InvalidEmailAddressWSException.class);
    }

    @Override
    public final void UpdatePublisherAccountImage(byte[] accountImage) throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException
    {
        call(true, s -> m_api.UpdatePublisherAccountImage(s, accountImage));
    }

    /**
     * true is sent as 1 and false as 0.
     */
    @Override
    public final void UpdateSubscriptionPermissions(UUID subscriptionId, boolean isTrendGraphPermitted) throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException
    {
        call(true, s -> m_api.UpdateSubscriptionPermissions(s, subscriptionId, isTrendGraphPermitted ? 1 : 0));
    }

    /**
     * Reports only whether an id is held locally; the server may no longer accept it.
     */
    @Override
    public final synchronized boolean isSessionActive()
    {
        return m_sessionId != null;
    }

    /**
     * Read without the lock; because call() resets it at the start, it reads true while a request
     * is still in flight.
     */
    @Override
    public final boolean lastKnownInternetState()
    {
        return m_lastKnownInternetState;
    }

    @Override
    public final boolean lastKnownServerState()
    {
        return m_lastKnownServerState;
    }

    /**
     * Keeps the credentials for the next call, which opens a new session with them.
     */
    @Override
    public final synchronized void setUsernameAndPassword(String username, String password)
    {
        // Clearing the id makes the next session call log in with these values. A null username
        // instead stops implicit logins altogether.
        m_username = username;
        m_password = password;
        m_sessionId = null;
    }

    /**
     * usesSession false: it works with nothing stored and never opens a session.
     */
    @Override
    public final void updateRuntimeInfo(RuntimeInfo runtimeInfo) throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException
    {
        call(false, s -> m_api.UpdateRuntimeInfo(m_applicationId, runtimeInfo));
    }

    /**
     * Throws the given throwable without the compiler requiring it to be declared.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast to the type variable is erased, so no check runs. The caller fixes T as
        // RuntimeException, which lets a checked exception leave call(). The method never returns
        // normally.
        throw (T) thrown;
    }
}
