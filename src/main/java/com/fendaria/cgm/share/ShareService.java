package com.fendaria.cgm.share;

import com.fendaria.cgm.time.ServerSyncTime;
import com.fendaria.cgm.model.Follower;
import com.fendaria.cgm.model.TransmitterId;

import java.util.List;
import java.util.UUID;

/**
 * Top-level Share service API.
 */
public interface ShareService {
    void login(String username, String password);

    boolean isUserLoggedIn();

    void onApplicationCameToForeground();

    void onTestReset();

    void onTransmitterCommunicationEvent();

    void setSharingEnabled(boolean enable);

    boolean isShareEnabled();


    boolean getInternetStatus();

    boolean getPhoneStatus();

    boolean getServerStatus();

    List<Follower> listFollowers();

    List<Follower> listFollowersFromServer();

    ServerSyncTime getServerUTCTime();

    void updateRuntimeInfo(String deviceMac, String deviceName, String deviceSerial, String manufacturer, String model, String osPlatform, String osVersion);

    void registerTransmitterID(TransmitterId transmitterSerialNumber);

    boolean doesFollowerExistByName(String searchTerm);

    void addFollower(Follower follower);

    void removeFollower(UUID followerID);

    void updateFollowerName(UUID followerID, String followerName);

    UUID getPublisherID();

    void updateFollowerTrendGraphPermission(UUID followerID, boolean isTrendGraphPermitted);

    void pauseFollower(UUID followerID);

    void resumeFollower(UUID followerID);

    List<SupportedLanguage> readSupportedLanguages(String defaultCultureCode);

    void implicitlyAcceptLegalAgreements(String tosVersion, String privacyPolicyVersion, String registeredCountry, String tosText, String privacyPolicyText, String eulaText);

    List<CountryItem> readCountryList(String currentLanguage, String unspecifiedCountryText);

    boolean readLegalAgreementsAcceptanceStatus(String TOSVersion, String privacyPolicyVersion, String registeredCountry, String languageSelection, String countryName);

    List<FaqItem> readFAQItems(String fileName);

    void saveUserAvatar(byte[] imageData);

    void saveUserDisplayName(String newDisplayName);

    void saveUserEmailAddress(String newEmailAddress);

    void saveAlertSettings();

    void saveGraphHeightSetting();

    LegalPopupStrings readLegalPopupStrings(String popupMode, String countryName);

    /**
     * Immutable holder for the three texts that readLegalPopupStrings returns.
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
     * Nothing in this class assigns these fields, so they hold values only if set reflectively.
     * Keep the field names unchanged. Without such filling, getCultureCode returns null.
     */
    final class SupportedLanguage {
        /**
         * NativeName and EnglishName are never read here. The annotation only silences the
         * unused-field warning.
         */
        @SuppressWarnings("unused")
        private String NativeName;

        @SuppressWarnings("unused")
        private String EnglishName;

        private String Name;

        public String getCultureCode() {
            return Name;
        }
    }

    /**
     * toString returns Value, so anything that renders items through toString shows Value, not
     * Key.
     */
    final class CountryItem {
        private String Key;

        private String Value;

        public String getKey() {
            return Key;
        }

        public String getValue() {
            return Value;
        }

        public String toString() {
            return getValue();
        }
    }

    /**
     * The empty-string defaults make the getters return "" rather than null when the fields are
     * never filled.
     */
    final class FaqItem {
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
