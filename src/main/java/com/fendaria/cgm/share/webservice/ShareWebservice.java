/*
 * Declares the operations the app calls on the share server: account login and profile, contacts
 * and follower subscriptions, named values, monitoring sessions and glucose uploads. Most methods
 * declare the three network exceptions plus exceptions specific to the operation, which callers
 * handle as outcomes; for example, NamedValueHelper treats a failed UpdateNamedValue as a cue to
 * call CreateNamedValue. The four methods just before updateRuntimeInfo declare no checked
 * exceptions at all, so callers need no error handling for them.
 */
package com.fendaria.cgm.share.webservice;

import com.fendaria.cgm.appcompatability.webservice_exceptions.ServerUnreachableWSException;
import com.fendaria.cgm.appcompatability.webservice_exceptions.ServiceUnavailableWSException;
import com.fendaria.cgm.appcompatability.webservice_exceptions.UnknownWSException;
import com.fendaria.cgm.model.Glucose;
import com.fendaria.cgm.model.TransmitterId;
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

import java.util.List;
import java.util.UUID;

/**
 * The share server's calls. Every call may also fail with ServerUnreachableWSException (no
 * connection), ServiceUnavailableWSException (server down) or UnknownWSException (anything else).
 */
public interface ShareWebservice {
    /**
     * Declares none of the SSO_Authenticate* exceptions, unlike LoginPublisherAccountByName, so
     * callers get no typed account-not-found or wrong-password case from it.
     */
    UUID AuthenticatePublisherAccount(String username, String password) throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;

    /**
     * Declares SSO_AuthenticatePasswordInvalidWSException, the same type a login raises for a
     * wrong password.
     */
    void ChangePublisherAccountPassword(String oldPassword, String newPassword) throws SSO_AuthenticatePasswordInvalidWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;

    /**
     * Takes a TransmitterId, which validates nothing when constructed; callers that need a
     * well-formed id check it first with TransmitterId.isTransmitterIdValid.
     */
    ReceiverAssignmentStatus CheckMonitoredReceiverAssignmentStatus(TransmitterId id) throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;

    /**
     * Takes an e-mail address but declares no InvalidEmailAddressWSException, unlike
     * UpdatePublisherAccountEmail.
     */
    UUID CreateContact(String accountDisplayName, String accountEMail) throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;

    /**
     * NamedValueHelper calls this only after UpdateNamedValue fails, and it treats a create
     * failure as needing a later retry.
     */
    void CreateNamedValue(String key, String value) throws NamedValueCreateFailedWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;

    UUID CreateSubscriptionInvitation(UUID contactId, FollowerInvitationBody subscriptionParams) throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;

    void DeleteAllNamedValues() throws NamedValueDeleteFailedWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;

    /**
     * A contact that is already gone is reported as ContactAlreadyDeletedWSException, so deleting
     * twice is an error case rather than a no-op.
     */
    void DeleteContact(UUID contactId) throws ContactAlreadyDeletedWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;

    boolean DoesContactExistByName(String accountDisplayName) throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;

    boolean IsRemoteMonitoringSessionActive() throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;

    List<ListFollowersFollower> ListPublisherAccountSubscriptions() throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;

    /**
     * NamedValueHelper lists these names first and reads only the ones that match its NamedValues
     * constants.
     */
    List<String> ListValueNames() throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;

    /**
     * The only call here that declares all three SSO_Authenticate* exceptions; the presentation
     * adapter maps each of these same types to its own error message.
     */
    void LoginPublisherAccountByName(String accountName, String password) throws SSO_AuthenticateAccountNotFoundWSException, SSO_AuthenticateMaxAttemptsExceededWSException, SSO_AuthenticatePasswordInvalidWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;

    void LogoutPublisherAccount() throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;

    /**
     * Pause and ResumeSubscription each declare an exception for a subscription that is not in the
     * state the call needs.
     */
    void PauseSubscription(UUID subscriptionId) throws ServerUnreachableWSException, ServiceUnavailableWSException, SubscriptionNotPausableStateWSException, UnknownWSException;

    /**
     * Declares MonitoringSessionNotActiveWSException, so posting depends on a session opened by
     * StartRemoteMonitoringSession; duplicate or future-dated records come back as their own
     * exception types.
     */
    void PostReceiverEgvRecords(TransmitterId id, List<Glucose> glucoseRecords) throws DuplicateEgvPostedWSException, FutureEgvPostedWSException, MonitoringSessionNotActiveWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;

    ContactInfo ReadContact(UUID contactId) throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;

    /**
     * NamedValueHelper logs this failure and skips the value, since a name that was just listed
     * can already be gone.
     */
    String ReadNamedValue(String key) throws NamedValueReadFailedWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;

    String ReadPublisherAccountCountryCode() throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;

    String ReadPublisherAccountDisplayName() throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;

    String ReadPublisherAccountEmail() throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;

    byte[] ReadPublisherAccountImage() throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;

    List<ServerEGV> ReadPublisherLatestGlucoseValues(int maxCount, int minuteCount) throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;

    FollowerAlertSettings ReadSubscriptionAlerts(UUID subscriptionId) throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;

    UUID ReadSubscriptionInviteId(UUID subscriptionId) throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;

    /**
     * Declares SerialNumberAssignedToSomeoneElseWSException, so the id can be refused because
     * another account holds it.
     */
    void ReplacePublisherAccountMonitoredReceiver(TransmitterId transmitterId) throws SerialNumberAssignedToSomeoneElseWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;

    void ResumeSubscription(UUID subscriptionId) throws ServerUnreachableWSException, ServiceUnavailableWSException, SubscriptionNotPausedWSException, UnknownWSException;

    /**
     * Declares three ways to refuse a start, one of them a session already running;
     * StopRemoteMonitoringSession and PostReceiverEgvRecords in turn declare
     * MonitoringSessionNotActiveWSException.
     */
    void StartRemoteMonitoringSession(TransmitterId transmitterId) throws MonitoredReceiverNotAssignedWSException, MonitoredReceiverSerialNumberDoesNotMatchWSException, MonitoringSessionAlreadyActiveWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;

    void StopMonitoringReceiver() throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;

    void StopRemoteMonitoringSession() throws MonitoringSessionNotActiveWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;

    DateTimeType SystemUtcTime() throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;

    void UpdateContactName(UUID contactId, String displayName) throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;

    /**
     * NamedValueHelper calls this first and falls back to CreateNamedValue on
     * NamedValueUpdateFailedWSException.
     */
    void UpdateNamedValue(String key, String value) throws NamedValueUpdateFailedWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;

    void UpdatePublisherAccountDisplayName(String accountDisplayName) throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;

    void UpdatePublisherAccountEmail(String accountEMail) throws InvalidEmailAddressWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;

    void UpdatePublisherAccountImage(byte[] accountImage) throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;

    void UpdateSubscriptionPermissions(UUID subscriptionId, boolean isTrendGraphPermitted) throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;

    /**
     * Not the same call as IsRemoteMonitoringSessionActive, which can fail with the network
     * exceptions; this one declares none.
     */
    boolean isSessionActive();

    boolean lastKnownInternetState();

    boolean lastKnownServerState();

    void setUsernameAndPassword(String username, String password);

    /**
     * Returns nothing, so the caller learns of an error only through one of the three declared
     * exceptions.
     */
    void updateRuntimeInfo(RuntimeInfo runtimeInfo) throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;
}
