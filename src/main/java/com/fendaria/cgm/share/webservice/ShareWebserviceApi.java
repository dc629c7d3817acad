/*
 * Declares the share server's HTTP endpoints as a retrofit interface. Retrofit builds the
 * implementation from the annotations, so each method becomes a blocking request whose return
 * value is decoded from the response body, and any failure surfaces as a RetrofitError. Login and
 * authentication post a Credentials body. The String that LoginPublisherAccountByName returns is
 * then passed back as the sessionId query parameter of every /Publisher call. Values marked @Query
 * are added to the URL as text, and @Body values are serialized as the request body by the
 * adapter's converter.
 */
package com.fendaria.cgm.share.webservice;

import com.fendaria.cgm.share.webservice.jsonobjects.ContactInfo;
import com.fendaria.cgm.share.webservice.jsonobjects.DateTimeType;
import com.fendaria.cgm.share.webservice.jsonobjects.FollowerAlertSettings;
import com.fendaria.cgm.share.webservice.jsonobjects.FollowerInvitationBody;
import com.fendaria.cgm.share.webservice.jsonobjects.ListFollowersFollower;
import com.fendaria.cgm.share.webservice.jsonobjects.ReceiverAssignmentStatus;
import com.fendaria.cgm.share.webservice.jsonobjects.RuntimeInfo;
import com.fendaria.cgm.share.webservice.jsonobjects.ServerEGV;

import java.util.List;
import java.util.UUID;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * The share server's paths under its base URL. /General calls need no session; /Publisher calls
 * carry the session id that LoginPublisherAccountByName returned. Calls that answer nothing return
 * the raw Response.
 */
interface ShareWebserviceApi
{
    /**
     * Account name, password and the app's id, as login bodies carry them.
     */
    final class Credentials
    {
        /**
         * The default Gson-based converter uses these field names as the JSON keys, so their
         * spelling and capitalization are what the server receives; renaming a field changes the
         * request.
         */
        String AccountName;
        String Password;
        /**
         * The component fills this from its server configuration on every login and
         * authentication.
         */
        UUID ApplicationId;

        /**
         * Stores the values as given; nothing is checked here.
         */
        Credentials(String accountName, String password, UUID applicationId)
        {
            AccountName = accountName;
            Password = password;
            ApplicationId = applicationId;
        }
    }

    /**
     * Body of a password change.
     */
    final class PasswordChange
    {
        /**
         * As with Credentials, these field names become the JSON keys of the body.
         */
        String OldPassword;
        String NewPassword;

        PasswordChange(String oldPassword, String newPassword)
        {
            OldPassword = oldPassword;
            NewPassword = newPassword;
        }
    }

    /**
     * The session id comes back as a plain string decoded from the body; callers keep it and pass
     * it as sessionId afterwards.
     */
    @POST("/General/LoginPublisherAccountByName")
    String LoginPublisherAccountByName(@Body Credentials credentials);

    /**
     * Takes the same body as the login but yields a UUID instead of a session id; the component
     * stores nothing from it.
     */
    @POST("/General/AuthenticatePublisherAccount")
    UUID AuthenticatePublisherAccount(@Body Credentials credentials);

    /**
     * Needs no body and no session; the response is decoded into DateTimeType.
     */
    @GET("/General/SystemUtcTime")
    DateTimeType SystemUtcTime();

    /**
     * Identifies the app by its id in the query instead of a session, so it can be sent before any
     * login.
     */
    @POST("/General/UpdateRuntimeInfo")
    Response UpdateRuntimeInfo(@Query("applicationId") UUID applicationId, @Body RuntimeInfo runtimeInfo);

    @POST("/Publisher/LogoutPublisherAccount")
    Response LogoutPublisherAccount(@Query("sessionId") String sessionId);

    @GET("/Publisher/ReadPublisherAccountEmail")
    String ReadPublisherAccountEmail(@Query("sessionId") String sessionId);

    @GET("/Publisher/ReadPublisherAccountCountryCode")
    String ReadPublisherAccountCountryCode(@Query("sessionId") String sessionId);

    @GET("/Publisher/ReadPublisherAccountDisplayName")
    String ReadPublisherAccountDisplayName(@Query("sessionId") String sessionId);

    /**
     * The image arrives as bytes decoded by the converter, in the same form that
     * UpdatePublisherAccountImage sends.
     */
    @GET("/Publisher/ReadPublisherAccountImage")
    byte[] ReadPublisherAccountImage(@Query("sessionId") String sessionId);

    /**
     * The display name is the whole body, serialized as a single string value rather than inside
     * an object.
     */
    @POST("/Publisher/UpdatePublisherAccountDisplayName")
    Response UpdatePublisherAccountDisplayName(@Query("sessionId") String sessionId, @Body String displayName);

    @POST("/Publisher/UpdatePublisherAccountEmail")
    Response UpdatePublisherAccountEmail(@Query("sessionId") String sessionId, @Body String email);

    @POST("/Publisher/UpdatePublisherAccountImage")
    Response UpdatePublisherAccountImage(@Query("sessionId") String sessionId, @Body byte[] image);

    @POST("/Publisher/ChangePublisherAccountPassword")
    Response ChangePublisherAccountPassword(@Query("sessionId") String sessionId, @Body PasswordChange passwordChange);

    /**
     * serialNumber is text; the component passes a TransmitterId's toString.
     */
    @GET("/Publisher/CheckMonitoredReceiverAssignmentStatus")
    ReceiverAssignmentStatus CheckMonitoredReceiverAssignmentStatus(@Query("sessionId") String sessionId, @Query("serialNumber") String serialNumber);

    @POST("/Publisher/ReplacePublisherAccountMonitoredReceiver")
    Response ReplacePublisherAccountMonitoredReceiver(@Query("sessionId") String sessionId, @Query("serialNumber") String serialNumber);

    @POST("/Publisher/StartRemoteMonitoringSession")
    Response StartRemoteMonitoringSession(@Query("sessionId") String sessionId, @Query("serialNumber") String serialNumber);

    @POST("/Publisher/StopRemoteMonitoringSession")
    Response StopRemoteMonitoringSession(@Query("sessionId") String sessionId);

    @GET("/Publisher/IsRemoteMonitoringSessionActive")
    boolean IsRemoteMonitoringSessionActive(@Query("sessionId") String sessionId);

    @POST("/Publisher/StopMonitoringReceiver")
    Response StopMonitoringReceiver(@Query("sessionId") String sessionId);

    /**
     * The whole batch goes in one request, so a single server error code covers all the records in
     * it.
     */
    @POST("/Publisher/PostReceiverEgvRecords")
    Response PostReceiverEgvRecords(@Query("sessionId") String sessionId, @Query("serialNumber") String serialNumber, @Body List<ServerEGV> egvs);

    /**
     * Both limits are sent as integer query parameters, and the matching values come back as a
     * list.
     */
    @GET("/Publisher/ReadPublisherLatestGlucoseValues")
    List<ServerEGV> ReadPublisherLatestGlucoseValues(@Query("sessionId") String sessionId, @Query("maxCount") int maxCount, @Query("minutes") int minutes);

    /**
     * Name and e-mail travel in the query string, not the body. The returned UUID is the contactId
     * that the other contact calls take.
     */
    @POST("/Publisher/CreateContact")
    UUID CreateContact(@Query("sessionId") String sessionId, @Query("contactName") String contactName, @Query("emailAddress") String emailAddress);

    @GET("/Publisher/ReadContact")
    ContactInfo ReadContact(@Query("sessionId") String sessionId, @Query("contactId") UUID contactId);

    @POST("/Publisher/DeleteContact")
    Response DeleteContact(@Query("sessionId") String sessionId, @Query("contactId") UUID contactId);

    @GET("/Publisher/DoesContactExistByName")
    boolean DoesContactExistByName(@Query("sessionId") String sessionId, @Query("contactName") String contactName);

    @POST("/Publisher/UpdateContactName")
    Response UpdateContactName(@Query("sessionId") String sessionId, @Query("contactId") UUID contactId, @Query("contactName") String contactName);

    /**
     * Combines a contactId from CreateContact with an invitation body and returns a UUID from the
     * server.
     */
    @POST("/Publisher/CreateSubscriptionInvitation")
    UUID CreateSubscriptionInvitation(@Query("sessionId") String sessionId, @Query("contactId") UUID contactId, @Body FollowerInvitationBody invitation);

    @GET("/Publisher/ListPublisherAccountSubscriptions")
    List<ListFollowersFollower> ListPublisherAccountSubscriptions(@Query("sessionId") String sessionId);

    @GET("/Publisher/ReadSubscriptionAlerts")
    FollowerAlertSettings ReadSubscriptionAlerts(@Query("sessionId") String sessionId, @Query("subscriptionId") UUID subscriptionId);

    @GET("/Publisher/ReadSubscriptionInviteId")
    UUID ReadSubscriptionInviteId(@Query("sessionId") String sessionId, @Query("subscriptionId") UUID subscriptionId);

    @POST("/Publisher/PauseSubscription")
    Response PauseSubscription(@Query("sessionId") String sessionId, @Query("subscriptionId") UUID subscriptionId);

    @POST("/Publisher/ResumeSubscription")
    Response ResumeSubscription(@Query("sessionId") String sessionId, @Query("subscriptionId") UUID subscriptionId);

    /**
     * An integer here; the component sends 1 or 0 derived from a boolean.
     */
    @POST("/Publisher/UpdateSubscriptionPermissions")
    Response UpdateSubscriptionPermissions(@Query("sessionId") String sessionId, @Query("subscriptionId") UUID subscriptionId, @Query("permissions") int permissions);

    /**
     * The name goes in the query and the value as the body, for create and update alike;
     * ReadNamedValue returns the value and ListValueNames the names.
     */
    @POST("/Publisher/CreateNamedValue")
    Response CreateNamedValue(@Query("sessionId") String sessionId, @Query("name") String name, @Body String value);

    @GET("/Publisher/ReadNamedValue")
    String ReadNamedValue(@Query("sessionId") String sessionId, @Query("name") String name);

    @POST("/Publisher/UpdateNamedValue")
    Response UpdateNamedValue(@Query("sessionId") String sessionId, @Query("name") String name, @Body String value);

    @POST("/Publisher/DeleteAllNamedValues")
    Response DeleteAllNamedValues(@Query("sessionId") String sessionId);

    @GET("/Publisher/ListValueNames")
    List<String> ListValueNames(@Query("sessionId") String sessionId);
}
