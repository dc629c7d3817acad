/*
 * Implements ShareWebserviceFacade by forwarding calls to a ShareWebservice given through
 * setTarget, while three flags set from tests decide whether a call is forwarded at all. Most
 * remote calls first run throwTestExceptionIfNeeded, which raises ServerUnreachableWSException
 * when the internet flag is off and ServiceUnavailableWSException when only the server flag is
 * off; the login call can also fail once on a staged lockout. The two lastKnown state queries
 * report false under the matching flag, so callers polling state see the same outage as callers
 * making requests. setTarget must run before any forwarding call, since m_target starts null.
 */
package com.fendaria.cgm.test;

import com.fendaria.cgm.component_provider.ShareWebserviceFacade;
import com.fendaria.cgm.model.Glucose;
import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.share.webservice.ShareWebservice;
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
import com.fendaria.cgm.appcompatability.webservice_exceptions.ServerUnreachableWSException;
import com.fendaria.cgm.appcompatability.webservice_exceptions.ServiceUnavailableWSException;
import com.fendaria.cgm.share.webservice_exceptions.SubscriptionNotPausableStateWSException;
import com.fendaria.cgm.share.webservice_exceptions.SubscriptionNotPausedWSException;
import com.fendaria.cgm.appcompatability.webservice_exceptions.UnknownWSException;

import java.util.List;
import java.util.UUID;

/*
 * A test wrapper around the real Share web service that can simulate a lost internet
 * connection, an unavailable server and an account lockout.
 */
public final class MockShareWebservice implements ShareWebserviceFacade {

    /**
     * Like the other action methods here, checks the simulated outage flags before touching
     * m_target, so under a simulated outage the real service never receives the credentials or the
     * request.
     */
    @Override
    public final UUID AuthenticatePublisherAccount(String username, String password)
            throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
        throwTestExceptionIfNeeded();
        return m_target.AuthenticatePublisherAccount(username, password);
    }

    /**
     * Under a simulated outage the real password change is never attempted;
     * SSO_AuthenticatePasswordInvalidWSException can only come from the real service, never from
     * this wrapper.
     */
    @Override
    public final void ChangePublisherAccountPassword(String oldPassword, String newPassword)
            throws SSO_AuthenticatePasswordInvalidWSException, ServerUnreachableWSException,
            ServiceUnavailableWSException, UnknownWSException {
        throwTestExceptionIfNeeded();
        m_target.ChangePublisherAccountPassword(oldPassword, newPassword);
    }

    @Override
    public final ReceiverAssignmentStatus CheckMonitoredReceiverAssignmentStatus(TransmitterId id)
            throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
        throwTestExceptionIfNeeded();
        return m_target.CheckMonitoredReceiverAssignmentStatus(id);
    }

    @Override
    public final UUID CreateContact(String accountDisplayName, String accountEMail) throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
        throwTestExceptionIfNeeded();
        return m_target.CreateContact(accountDisplayName, accountEMail);
    }

    /**
     * A failed outage check throws before the value is created, so tests can rely on no named
     * value being written while the internet or server flag is off.
     */
    @Override
    public final void CreateNamedValue(String key, String value) throws NamedValueCreateFailedWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
        throwTestExceptionIfNeeded();
        m_target.CreateNamedValue(key, value);
    }

    /**
     * The FollowerInvitationBody is passed through unchanged; the returned UUID is the target's,
     * and none is produced under a simulated outage.
     */
    @Override
    public final UUID CreateSubscriptionInvitation(UUID contactId, FollowerInvitationBody subscriptionParams)
            throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
        throwTestExceptionIfNeeded();
        return m_target.CreateSubscriptionInvitation(contactId, subscriptionParams);
    }

    /**
     * Under a simulated outage nothing is deleted; NamedValueDeleteFailedWSException still
     * propagates straight from the target when the call goes through.
     */
    @Override
    public final void DeleteAllNamedValues() throws NamedValueDeleteFailedWSException,
            ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
        throwTestExceptionIfNeeded();
        m_target.DeleteAllNamedValues();
    }

    /**
     * ContactAlreadyDeletedWSException is never produced here; it reaches the caller only from the
     * real service when both availability flags are true.
     */
    @Override
    public final void DeleteContact(UUID contactId) throws ContactAlreadyDeletedWSException,
            ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
        throwTestExceptionIfNeeded();
        m_target.DeleteContact(contactId);
    }

    @Override
    public final boolean DoesContactExistByName(String accountDisplayName) throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
        throwTestExceptionIfNeeded();
        return m_target.DoesContactExistByName(accountDisplayName);
    }

    /**
     * Remote session query, distinct from isSessionActive below: this one goes through the outage
     * check and can throw, while isSessionActive never consults the flags.
     */
    @Override
    public final boolean IsRemoteMonitoringSessionActive() throws ServerUnreachableWSException,
            ServiceUnavailableWSException, UnknownWSException {
        throwTestExceptionIfNeeded();
        return m_target.IsRemoteMonitoringSessionActive();
    }

    @Override
    public final List<ListFollowersFollower> ListPublisherAccountSubscriptions()
            throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
        throwTestExceptionIfNeeded();
        return m_target.ListPublisherAccountSubscriptions();
    }

    @Override
    public final List<String> ListValueNames() throws ServerUnreachableWSException,
            ServiceUnavailableWSException, UnknownWSException {
        throwTestExceptionIfNeeded();
        return m_target.ListValueNames();
    }

    /**
     * Order matters: the outage check runs first, so with the internet flag off a staged lockout
     * stays armed. Example: mockServerLockout(), then setInternetAvailable(false), login throws
     * ServerUnreachableWSException; after setInternetAvailable(true), the next login throws
     * SSO_AuthenticateMaxAttemptsExceededWSException and the one after that reaches the target.
     */
    @Override
    public final void LoginPublisherAccountByName(String accountName, String password) throws SSO_AuthenticateAccountNotFoundWSException, SSO_AuthenticateMaxAttemptsExceededWSException, SSO_AuthenticatePasswordInvalidWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
        throwTestExceptionIfNeeded();
        if(m_mockServerLockout){
            // Clearing the flag before throwing makes the lockout one-shot; since
            // mockServerLockout can only set the flag, this line is its only reset, and without it
            // every later login would keep failing.
            m_mockServerLockout = false;
            throw new SSO_AuthenticateMaxAttemptsExceededWSException();
        }
        else{
            // The real target may still throw any of the declared SSO exceptions on its own.
            m_target.LoginPublisherAccountByName(accountName, password);
        }
    }

    @Override
    public final void LogoutPublisherAccount() throws ServerUnreachableWSException,
            ServiceUnavailableWSException, UnknownWSException {
        throwTestExceptionIfNeeded();
        m_target.LogoutPublisherAccount();
    }

    @Override
    public final void PauseSubscription(UUID subscriptionId) throws ServerUnreachableWSException,
            ServiceUnavailableWSException, SubscriptionNotPausableStateWSException,
            UnknownWSException {
        throwTestExceptionIfNeeded();
        m_target.PauseSubscription(subscriptionId);
    }

    /**
     * Posting is blocked entirely under a simulated outage, so the Glucose list is neither sent
     * nor inspected; duplicate, future and session-not-active errors come only from the target.
     */
    @Override
    public final void PostReceiverEgvRecords(TransmitterId id, List<Glucose> egvCalcs)
            throws DuplicateEgvPostedWSException, FutureEgvPostedWSException,
            MonitoringSessionNotActiveWSException, ServerUnreachableWSException,
            ServiceUnavailableWSException, UnknownWSException {
        throwTestExceptionIfNeeded();
        m_target.PostReceiverEgvRecords(id, egvCalcs);
    }

    @Override
    public final ContactInfo ReadContact(UUID contactId) throws ServerUnreachableWSException,
            ServiceUnavailableWSException, UnknownWSException {
        throwTestExceptionIfNeeded();
        return m_target.ReadContact(contactId);
    }

    @Override
    public final String ReadNamedValue(String key) throws NamedValueReadFailedWSException,
            ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
        throwTestExceptionIfNeeded();
        return m_target.ReadNamedValue(key);
    }

    @Override
    public final String ReadPublisherAccountCountryCode() throws ServerUnreachableWSException,
            ServiceUnavailableWSException, UnknownWSException {
        throwTestExceptionIfNeeded();
        return m_target.ReadPublisherAccountCountryCode();
    }

    @Override
    public final String ReadPublisherAccountDisplayName() throws ServerUnreachableWSException,
            ServiceUnavailableWSException, UnknownWSException {
        throwTestExceptionIfNeeded();
        return m_target.ReadPublisherAccountDisplayName();
    }

    @Override
    public final String ReadPublisherAccountEmail() throws ServerUnreachableWSException,
            ServiceUnavailableWSException, UnknownWSException {
        throwTestExceptionIfNeeded();
        return m_target.ReadPublisherAccountEmail();
    }

    @Override
    public final byte[] ReadPublisherAccountImage() throws ServerUnreachableWSException,
            ServiceUnavailableWSException, UnknownWSException {
        throwTestExceptionIfNeeded();
        return m_target.ReadPublisherAccountImage();
    }

    /**
     * maxCount and minuteCount are forwarded unchanged; this wrapper does no range checking on
     * them.
     */
    @Override
    public final List<ServerEGV> ReadPublisherLatestGlucoseValues(int maxCount, int minuteCount)
            throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
        throwTestExceptionIfNeeded();
        return m_target.ReadPublisherLatestGlucoseValues(maxCount, minuteCount);
    }

    @Override
    public final FollowerAlertSettings ReadSubscriptionAlerts(UUID subscriptionId)
            throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
        throwTestExceptionIfNeeded();
        return m_target.ReadSubscriptionAlerts(subscriptionId);
    }

    @Override
    public final UUID ReadSubscriptionInviteId(UUID subscriptionId)
            throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
        throwTestExceptionIfNeeded();
        return m_target.ReadSubscriptionInviteId(subscriptionId);
    }

    @Override
    public final void ReplacePublisherAccountMonitoredReceiver(TransmitterId transmitterId)
            throws SerialNumberAssignedToSomeoneElseWSException, ServerUnreachableWSException,
            ServiceUnavailableWSException, UnknownWSException {
        throwTestExceptionIfNeeded();
        m_target.ReplacePublisherAccountMonitoredReceiver(transmitterId);
    }

    /**
     * Pause and resume both forward the subscription UUID with no local record of paused state, so
     * whether a resume is valid is judged by the target alone.
     */
    @Override
    public final void ResumeSubscription(UUID subscriptionId) throws ServerUnreachableWSException,
            ServiceUnavailableWSException, SubscriptionNotPausedWSException, UnknownWSException {
        throwTestExceptionIfNeeded();
        m_target.ResumeSubscription(subscriptionId);
    }

    /**
     * The outage check precedes the three monitoring-session exceptions, so with a flag off the
     * caller sees only an outage exception even if the session state would also fail.
     */
    @Override
    public final void StartRemoteMonitoringSession(TransmitterId transmitterId) throws MonitoredReceiverNotAssignedWSException, MonitoredReceiverSerialNumberDoesNotMatchWSException, MonitoringSessionAlreadyActiveWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
        throwTestExceptionIfNeeded();
        m_target.StartRemoteMonitoringSession(transmitterId);
    }

    @Override
    public final void StopMonitoringReceiver() throws ServerUnreachableWSException,
            ServiceUnavailableWSException, UnknownWSException {
        throwTestExceptionIfNeeded();
        m_target.StopMonitoringReceiver();
    }

    @Override
    public final void StopRemoteMonitoringSession() throws MonitoringSessionNotActiveWSException,
            ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
        throwTestExceptionIfNeeded();
        m_target.StopRemoteMonitoringSession();
    }

    /**
     * Server time reads are also blocked under a simulated outage, so a time check made then gets
     * an exception instead of a DateTimeType.
     */
    @Override
    public final DateTimeType SystemUtcTime() throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
        throwTestExceptionIfNeeded();
        return m_target.SystemUtcTime();
    }

    @Override
    public final void UpdateContactName(UUID contactId, String displayName)
            throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
        throwTestExceptionIfNeeded();
        m_target.UpdateContactName(contactId, displayName);
    }

    @Override
    public final void UpdateNamedValue(String key, String value) throws NamedValueUpdateFailedWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
        throwTestExceptionIfNeeded();
        m_target.UpdateNamedValue(key, value);
    }

    @Override
    public final void UpdatePublisherAccountDisplayName(String accountDisplayName) throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
        throwTestExceptionIfNeeded();
        m_target.UpdatePublisherAccountDisplayName(accountDisplayName);
    }

    /**
     * Invalid addresses are detected only by the target; the wrapper does no validation of
     * accountEMail.
     */
    @Override
    public final void UpdatePublisherAccountEmail(String accountEMail) throws InvalidEmailAddressWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
        throwTestExceptionIfNeeded();
        m_target.UpdatePublisherAccountEmail(accountEMail);
    }

    /**
     * The image array is handed to the target as given; the wrapper neither copies nor checks it,
     * even for null.
     */
    @Override
    public final void UpdatePublisherAccountImage(byte[] accountImage) throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
        throwTestExceptionIfNeeded();
        m_target.UpdatePublisherAccountImage(accountImage);
    }

    @Override
    public final void UpdateSubscriptionPermissions(UUID subscriptionId, boolean requestAutoConnect)
            throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
        throwTestExceptionIfNeeded();
        m_target.UpdateSubscriptionPermissions(subscriptionId, requestAutoConnect);
    }

    /**
     * Answers from the target alone, without the outage check, so its result ignores the simulated
     * flags.
     */
    @Override
    public final boolean isSessionActive() {
        return m_target.isSessionActive();
    }

    /**
     * Returns false without consulting the target whenever the internet flag is off; otherwise
     * passes through the target's own last-known value.
     */
    @Override
    public final boolean lastKnownInternetState() {
        return (!m_internetAvailable) ? false : m_target.lastKnownInternetState();
    }

    /**
     * Consults only the server flag, not the internet flag: with internet off and server on, this
     * returns the target's value while the action methods still throw
     * ServerUnreachableWSException.
     */
    @Override
    public final boolean lastKnownServerState() {
        return !m_serverAvailable ? false : m_target.lastKnownServerState();
    }

    /**
     * Must be called before any other facade method, because each of them dereferences m_target,
     * which starts null. Replacing the target later keeps the three simulation flags as they are.
     */
    @Override
    public final void setTarget(ShareWebservice target) {
        m_target = target;
    }

    /**
     * Credentials go straight to the target without the outage check, so they can be set while an
     * outage is simulated.
     */
    @Override
    public final void setUsernameAndPassword(String username, String password) {
        m_target.setUsernameAndPassword(username, password);
    }

    /**
     * Unlike the remote action methods, this skips throwTestExceptionIfNeeded; the declared outage
     * exceptions can only come from the target here.
     */
    @Override
    public final void updateRuntimeInfo(RuntimeInfo runtimeInfo) throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
        m_target.updateRuntimeInfo(runtimeInfo);
    }

    /**
     * @brief Call this from within any <Action> methods
     *
     * @throws ServerUnreachableWSException When the server cannot be reached
     * @throws ServiceUnavailableWSException When the server is available, but the service is not available.
     */
    private void throwTestExceptionIfNeeded()throws ServerUnreachableWSException, ServiceUnavailableWSException{
        // The internet check comes first, so with both flags off the caller gets
        // ServerUnreachableWSException, never ServiceUnavailableWSException; the server flag is
        // only looked at once the internet flag is true.
        if (!m_internetAvailable) {
            throw new ServerUnreachableWSException();
        }
        else if(!m_serverAvailable){
            throw new ServiceUnavailableWSException();
        }
    }

    /**
     * Stays in effect for every later call until set again; it affects both the action methods and
     * lastKnownInternetState.
     */
    public final void setInternetAvailable(boolean available){
        m_internetAvailable = available;
    }

    /**
     * Persists across calls like the internet flag; it gates the action methods and
     * lastKnownServerState, but its effect on actions is hidden while the internet flag is off.
     */
    public final void setServerAvailable(boolean available){
        m_serverAvailable = available;
    }

    /**
     * Arms a single failed login; calling it several times before a login still yields only one
     * failure, because the flag is a boolean, not a counter.
     */
    public final void mockServerLockout(){
        m_mockServerLockout = true;
    }

    /**
     * The wrapped real service, shared by all forwarding methods and replaceable at any time
     * through setTarget.
     */
    private ShareWebservice m_target;
    /**
     * Both availability flags start true, so a fresh wrapper forwards every call until a test
     * turns one off.
     */
    private boolean m_internetAvailable = true;
    private boolean m_serverAvailable = true;
    /**
     * Read and reset only by the login method; no other call consumes it.
     */
    private boolean m_mockServerLockout = false;
}
