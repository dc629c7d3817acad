/*
 * Declares the persisted app settings: account credentials and identity IDs, sharing and opt-in
 * flags, service URLs, compatibility-check state, timestamps of the last handled readings, and
 * setup progress. AppDataStore reads hasUserOptedIn, getPublisherID, getInstallationID,
 * getUsername and getPassword through an AppSettings instance, and both reads and writes the
 * password-changed flag. Most values come in get/set or has/set pairs of matching type; the
 * exceptions are noted on their members.
 */
package com.fendaria.cgm.settings;

import com.fendaria.cgm.time.TimeSpan;

import java.util.UUID;

public interface SettingsStore {
    String getOAuthID();

    void setOAuthID(String value);

    boolean getNamedValueNeedsUpload();

    void setNamedValueNeedsUpload(boolean value);

    String getOAuthUrl();

    void setOAuthUrl(String value);

    void setShareEnabled(boolean shareEnabled);

    boolean hasUserOptedIn();

    void setUserOptedIn(boolean value);

    void setAcceptedLegalAgreements(boolean value);

    boolean hasAcceptedLegalAgreements();

    boolean getShareEnabled();

    String getLastKnownAppVersion();

    void setLastKnownAppVersion(String value);

    String getLastRegisteredTransmitterId();

    void setLastRegisteredTransmitterId(String value);

    void setUserEmail(String value);

    String getUserEmail();

    void setUserDisplayName(String value);

    String getUserDisplayName();

    void setUserAvatar(byte[] value);

    byte[] getUserAvatar();

    void setNumberOfFollowers(int value);

    int getNumberOfFollowers();

    /**
     * AppDataStore returns this value from its getPatientID.
     */
    UUID getPublisherID();

    void setPublisherID(UUID value);

    /**
     * Has a getter but no setter in this interface, so implementations supply the value
     * themselves; AppDataStore passes it through unchanged.
     */
    UUID getInstallationID();

    /**
     * Remaining transmitter time is kept as a TimeSpan rather than a raw long.
     */
    TimeSpan getLastReportedRemainingTimeForTransmitter();

    void setLastReportedRemainingTimeForTransmitter(TimeSpan value);

    void setGraphHeight(int value);

    int getGraphHeight();

    String getValidCultureCodes();

    void setValidCultureCodes(String value);

    String getPassword();

    void setPassword(String value);

    String getUsername();

    void setUsername(String value);

    /**
     * Paired with setClinicalTrialMode further down, not with a setter next to it.
     */
    boolean isClinicalTrialMode();

    int getFlurryShareBackfill();

    void setFlurryShareBackfill(int value);

    long getFlurryOutOfRange();

    void setFlurryOutOfRange(long value);

    long getFlurryAlertStartTime();

    void setFlurryAlertStartTime(long value);

    /**
     * Indexed by position, as is the getter; the interface sets no range for position, so valid
     * indexes depend on the implementation.
     */
    void setFlurryAlertEGV(int position, int value);

    String getFlurryAlertType();

    void setFlurryAlertType(String value);

    int getFlurryAlertEGV(int position);

    String getShareRealtimeUrl();

    void setShareRealtimeUrl(String value);

    long getNextAppCompatabilityCheck();

    void setNextAppCompatabilityCheck(long value);

    /**
     * The getter returns long but the setter takes int, so every value written through this
     * interface fits in int range.
     */
    long getAppCompatabilityFrequency();

    void setAppCompatabilityFrequency(int value);

    long getNextAppCompatabilityFrequency();

    void setNextAppCompatabilityFrequency(long value);

    String getAppCompatabilityMessage();

    void setAppCompatabilityMessage(String value);

    String getAppCompatabilityAppUpgradeURL();

    void setAppCompatabilityAppUpgradeURL(String value);

    String getAppCompatabilityMoreInfoURL();

    void setAppCompatabilityMoreInfoURL(String value);

    String getLegalUrl();

    void setLegalUrl(String value);

    String getAppCompatabilityValidity();

    void setAppCompatabilityValidity(String value);

    String getPreviousAppCompatCompare();

    void setPreviousAppCompatCompare(String value);

    void setAppCompatabilityCount(int value);

    int getAppCompatabilityCount();

    String getAppCompatUrl();

    void setAppCompatUrl(String value);

    /**
     * These three last-reading timestamps are separate long get/set pairs, so advancing one leaves
     * the others unchanged.
     */
    long getLastEgvTimeStamp();

    void setLastEgvTimeStamp(long value);

    long getLastShareEGVTimeStamp();

    void setLastShareEGVTimeStamp(long value);

    long getLastSHealthEGVTimeStamp();

    void setLastSHealthEGVTimeStamp(long value);

    void setBulkDataUploadUrl(String value);

    String getBulkDataUploadUrl();

    UUID getShareApplicationID();

    void setShareApplicationID(UUID value);

    UUID getBulkDataApplicationID();

    void setBulkDataApplicationID(UUID value);

    void setPersistentNotification(boolean value);

    boolean getPersistentNotification();

    /**
     * Paired with setCompletedInitialSetupWizard further down; the has/set names differ.
     */
    boolean hasCompletedInitialSetupWizard();

    boolean hasSelectedNeverAskAgainLocation();

    void setHasSelectedNeverAskAgainLocation(boolean value);

    void setLanguage(String value);

    String getCountryUrl();

    void setCountryUrl(String countryUrl);

    /**
     * Read without a get prefix and written through setSetupManualSNTimeSpent; both use int.
     */
    int manualSNTimeSpent();

    int setupWizardTimeSpent();

    void setSetupWizardTimeSpent(int value);

    void setSetupManualSNTimeSpent(int value);

    String getLanguage();

    String getSelectedCountry();

    void setSelectedCountry(String value);

    void setClinicalTrialMode(boolean b);

    void setShuttingDownBoolean(boolean value);

    boolean getShuttingDownBoolean();

    boolean hasCompletedShareTutorial();

    void setCompletedShareTutorial(boolean value);

    boolean doLegalAgreementsNeedImplicitAccepting();

    void setLegalAgreementsNeedImplicitAccepting(boolean value);

    void setCompletedInitialSetupWizard(boolean value);

    int getWhatsNewVersionCompleted();

    void setWhatsNewVersionCompleted(int value);

    boolean hasCountryPickerSelected();

    void setCountryPickerSelected(boolean value);

    boolean getStartSensorWarmupDialogEnabled();

    void setStartSensorWarmupDialogEnabled(boolean value);

    /**
     * Backs AppDataStore's hasUsersPasswordChanged and setHasUsersPasswordChanged, which pass the
     * flag through unchanged.
     */
    boolean hasUsersPasswordChanged();

    void setHasUsersPasswordChanged(boolean value);
}
