/*
 * Declares the operations used against the Share service: login, the sharing switch, listing and
 * managing followers, saving profile and settings, and reading languages, countries, FAQs and
 * legal agreement text and status. Every method that declares checked exceptions includes the
 * three common failures (server unreachable, service unavailable and unknown), and some add an
 * operation-specific one. The remaining methods declare none. The nested final classes hold the
 * values returned by the read methods.
 */
package com.fendaria.cgm.share;

import com.fendaria.cgm.appcompatability.webservice_exceptions.ServerUnreachableWSException;
import com.fendaria.cgm.appcompatability.webservice_exceptions.ServiceUnavailableWSException;
import com.fendaria.cgm.appcompatability.webservice_exceptions.UnknownWSException;
import com.fendaria.cgm.time.ServerSyncTime;
import com.fendaria.cgm.model.Follower;
import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.share.webservice_exceptions.ContactAlreadyDeletedWSException;
import com.fendaria.cgm.share.webservice_exceptions.InvalidEmailAddressWSException;
import com.fendaria.cgm.share.webservice_exceptions.SSO_AuthenticateAccountNotFoundWSException;
import com.fendaria.cgm.share.webservice_exceptions.SSO_AuthenticateMaxAttemptsExceededWSException;
import com.fendaria.cgm.share.webservice_exceptions.SSO_AuthenticatePasswordInvalidWSException;
import com.fendaria.cgm.share.webservice_exceptions.SerialNumberAssignedToSomeoneElseWSException;
import com.fendaria.cgm.share.webservice_exceptions.SubscriptionNotPausableStateWSException;
import com.fendaria.cgm.share.webservice_exceptions.SubscriptionNotPausedWSException;

import java.util.List;
import java.util.UUID;

/**
 * Top-level Share service API.
 */
public interface ShareService {
    /**
     * Each SSO account failure (missing account, too many attempts or wrong password) has its own
     * exception, so callers can handle each apart from network failures.
     */
    void login(String username, String password) throws SSO_AuthenticateAccountNotFoundWSException, SSO_AuthenticateMaxAttemptsExceededWSException, SSO_AuthenticatePasswordInvalidWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;

    boolean isUserLoggedIn();

    /**
     * These lifecycle notifications carry no data and declare no checked exceptions, so callers
     * need no error handling around them.
     */
    void onApplicationCameToForeground();

    void onTestReset();

    void onTransmitterCommunicationEvent();

    void setSharingEnabled(boolean enable) throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;

    boolean isShareEnabled();


    /**
     * The three status queries return plain booleans and declare no exceptions, unlike the server
     * calls around them.
     */
    boolean getInternetStatus();

    boolean getPhoneStatus();

    boolean getServerStatus();

    /**
     * Declares no checked exceptions, unlike listFollowersFromServer, which declares the three
     * network failures.
     */
    List<Follower> listFollowers();

    List<Follower> listFollowersFromServer() throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;

    ServerSyncTime getServerUTCTime() throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;

    void updateRuntimeInfo(String appName, String appNumber, String appVersion, String deviceManufacturer, String deviceModel, String deviceOsName, String deviceOsVersion);

    /**
     * Besides the network failures, a serial number already bound to another account surfaces as
     * its own exception.
     */
    void registerTransmitterID(TransmitterId transmitterSerialNumber) throws SerialNumberAssignedToSomeoneElseWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;

    boolean doesFollowerExistByName(String searchTerm) throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;

    void addFollower(Follower follower) throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;

    /**
     * A follower already deleted is reported through ContactAlreadyDeletedWSException.
     */
    void removeFollower(UUID followerID) throws ContactAlreadyDeletedWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;

    void updateFollowerName(UUID followerID, String followerName) throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;

    UUID getPublisherID();

    void updateFollowerTrendGraphPermission(UUID followerID, boolean isTrendGraphPermitted) throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;

    /**
     * Pausing and resuming each reject the wrong starting state with a separate exception: pause
     * when the subscription is not pausable, resume when it is not paused.
     */
    void pauseFollower(UUID followerID) throws SubscriptionNotPausableStateWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;

    void resumeFollower(UUID followerID) throws SubscriptionNotPausedWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;

    List<SupportedLanguage> readSupportedLanguages(String websiteUrl) throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;

    /**
     * Unlike performImplicitAgreement, failures here reach the caller as the declared exceptions.
     */
    void implicitlyAcceptLegalAgreements(String websiteUrl, String accessToken, String countryCode, String swNumber, String appVersion, String cultureCode) throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;

    /**
     * implicitlyAcceptLegalAgreements without app version and culture; failures are logged, not
     * thrown.
     */
    void performImplicitAgreement(String websiteUrl, String accessToken, String countryCode, String swNumber);

    List<CountryItem> readCountryList(String websiteUrl, String language) throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;

    /**
     * Returns the acceptance status as a boolean; it takes an app version but no culture code.
     */
    boolean readLegalAgreementsAcceptanceStatus(String websiteUrl, String accessToken, String countryCode, String swNumber, String appVersion) throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;

    List<FaqItem> readFAQItems(String faqUrl) throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;

    void saveUserAvatar(byte[] imageData) throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;

    void saveUserDisplayName(String newDisplayName) throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;

    /**
     * An address the service rejects is reported as InvalidEmailAddressWSException, apart from
     * network failures.
     */
    void saveUserEmailAddress(String newEmailAddress) throws InvalidEmailAddressWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;

    /**
     * Both settings saves take no arguments and declare no checked exceptions.
     */
    void saveAlertSettings();

    void saveGraphHeightSetting();

    LegalPopupStrings readLegalPopupStrings(String websiteUrl, String language) throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;

    /**
     * Fields are set only by the constructor and have no setters, so an instance does not change
     * after creation. Classes nested in an interface are implicitly public and static.
     */
    final class LegalPopupStrings {
        private String body;

        private String acknowledgeButton;

        private String viewButton;

        public LegalPopupStrings(String bodyText, String acknowledgeText, String viewButtonText) {
            body = bodyText;
            acknowledgeButton = acknowledgeText;
            viewButton = viewButtonText;
        }

        public String getBodyText() {
            return body;
        }

        public String getAcknowledgeButtonText() {
            return acknowledgeButton;
        }

        public String getViewButtonText() {
            return viewButton;
        }
    }

    /**
     * No field has an initializer or setter, so every field stays null unless filled from outside
     * through reflection. NativeName and EnglishName have no getters, which is why they carry the
     * unused-warning suppression.
     */
    final class SupportedLanguage {
        @SuppressWarnings("unused")
        private String NativeName;

        @SuppressWarnings("unused")
        private String EnglishName;

        private String Name;

        /**
         * The culture code is simply the Name field.
         */
        public String getCultureCode() {
            return Name;
        }
    }

    final class CountryItem {
        private String Key;

        private String Value;

        public String getKey() {
            return Key;
        }

        public String getValue() {
            return Value;
        }

        /**
         * String conversion shows Value rather than Key; with Value unset, this returns null.
         */
        public String toString() {
            return getValue();
        }
    }

    final class FaqItem {
        /**
         * Both fields start non-null, so getTitle, getWebViewUrl and toString return a string even
         * for an item that was never filled.
         */
        private String Title = "";

        private String WebViewUrl = "";

        public String getTitle() {
            return Title;
        }

        public String getWebViewUrl() {
            return WebViewUrl;
        }

        @Override
        public String toString() {
            return getTitle();
        }
    }
}
