/*
 * Exposes the app's flat persisted settings as typed getter and setter pairs: app-compatibility
 * check parameters and messages, last upload timestamps, account credentials and profile, legal
 * and setup progress flags, service URLs, analytics counters and several UUID identifiers. Several
 * members repeat DataPostDataAccessLayer signatures, such as getPassword, getUsername,
 * getInstallationID and the password-changed pair.
 */
package com.fendaria.cgm.dal;

import com.fendaria.cgm.time.TimeSpan;

import java.util.UUID;

public interface KeyValueAccessor {

    boolean getStartSensorWarmupDialogEnabled();

    void setStartSensorWarmupDialogEnabled(boolean startSensorWarmupDialogEnabled);

    public String getAppCompatUrl();

    String getAppCompatabilityMoreInfoURL();

    String getAppCompatabilityAppUpgradeURL();

    /**
     * Three related longs describe compatibility checking: a next frequency, the current frequency
     * and the time of the next check, each with its own setter further down.
     */
    long getNextAppCompatabilityFrequency();

    long getAppCompatabilityFrequency();

    long getNextAppCompatabilityCheck();

    public String getAppCompatabilityMessage();

    public String getAppCompatabilityValidity();

    /**
     * The two last-EGV timestamp pairs here are separate longs, and setLastEgvTimeStamp below
     * keeps a third, so each marker moves independently.
     */
    void setLastShareEGVTimeStamp(long timeStamp);

    long getLastShareEGVTimeStamp();

    void setLastSHealthEGVTimeStamp(long timeStamp);

    long getLastSHealthEGVTimeStamp();

    String getBulkDataUploadUrl();

    boolean getShuttingDownBoolean();

    boolean hasAcceptedLegalAgreements();

    boolean hasCompletedInitialSetupWizard();

    boolean getNamedValueNeedsUpload();

    /**
     * Paired with setLegalAgreementsNeedImplicitAccepting and kept apart from the plain accepted
     * flag.
     */
    boolean doLegalAgreementsNeedImplicitAccepting();

    public void setNumberOfFollowers(int numberOfFollowers);

    public int getNumberOfFollowers();

    public void setShuttingDownBoolean(boolean shuttingDownBoolean);

    void setLastEgvTimeStamp(long timeStamp);

    long getLastEgvTimeStamp();

    int getGraphHeight();

    boolean hasSelectedNeverAskAgainLocation();

    boolean hasCountryPickerSelected();

    UUID getShareApplicationID();

    /**
     * Remaining transmitter time is kept as a TimeSpan rather than a raw long.
     */
    void setLastReportedRemainingTimeForTransmitter(TimeSpan transmitterRemainingTime);

    TimeSpan getLastReportedRemainingTimeForTransmitter();

    public String getSelectedCountry();

    public void setSelectedCountry(String selectedCountry);

    public boolean isClinicalTrialMode();

    void setClinicalTrialMode(boolean isClinicalTrialMode);

    public String getLastKnownAppVersion();

    public void setLastKnownAppVersion(String lastKnownAppVersion);

    public String getOAuthUrl();

    public void setOAuthUrl(String oAuthUrl);

    public String getOAuthID();

    public void setOAuthID(String oAuthID);

    public String getShareRealtimeUrl();

    /**
     * The getter takes one int key, while its setter setFlurryAlertEGV takes two ints, an eGV and
     * a count.
     */
    public int getFlurryAlertEGV(int alertType);

    String getFlurryAlertType();

    long getFlurryAlertStartTime();

    long getFlurryOutOfRange();

    int getFlurryShareBackfill();

    public void setAppCompatUrl(String appCompatUrl);

    void setAppCompatabilityAppUpgradeURL(String appCompatabilityAppUpgradeURL);

    /**
     * Takes an int although getAppCompatabilityFrequency returns long; an int widens to long
     * without loss.
     */
    public void setAppCompatabilityFrequency(int appCompatabilityFrequency);

    public void setAppCompatabilityCount(int appCompatabilityCount);

    int getAppCompatabilityCount();

    void setAppCompatabilityValidity(String appCompatabilityValidity);

    void setAppCompatabilityMoreInfoURL(String appCompatabilityMoreInfoURL);

    void setAppCompatabilityMessage(String appCompatabilityMessage);

    public void setCountryUrl(String countryUrl);

    public String getCountryUrl();

    public void setLegalUrl(String legalUrl);

    public String getLegalUrl();

    void setNextAppCompatabilityCheck(long time);

    void setFlurryAlertType(String type);

    void setFlurryAlertStartTime(long startTime);

    void setNextAppCompatabilityFrequency(long nextAppCompatabilityFrequency);

    public void setFlurryOutOfRange(long timestamp);

    public void setFlurryShareBackfill(int flurryShareBackfill);

    void setLanguage(String language);

    public void setCompletedInitialSetupWizard(boolean wasSetupGuideCompleted);

    public void setNamedValueNeedsUpload(boolean namedValueNeedsUpload);

    public void setPersistentNotification(boolean persistentNotification);

    void setAcceptedLegalAgreements(boolean hasAcceptedLegalAgreements);

    void setLegalAgreementsNeedImplicitAccepting(boolean implicitAccept);

    UUID getPublisherID();

    void setPublisherID(UUID publisherApplicationID);

    public String getPassword();

    String getUsername();

    String getUserDisplayName();

    void setUsername(String userId);

    void setPassword(String password);

    boolean getShareEnabled();

    String getPreviousAppCompatCompare();

    void setPreviousAppCompatCompare(String previousAppCompatCompare);

    void setFlurryAlertEGV(int eGV, int count);

    /**
     * The avatar is stored and returned as a raw byte array.
     */
    byte[] getUserAvatar();

    void setUserAvatar(byte[] userAvatar);

    void setUserEmail(String userEmail);

    String getUserEmail();

    void setUserDisplayName(String userDisplayName);

    void setHasSelectedNeverAskAgainLocation(boolean hasSelectedNeverAskAgainLocation);

    public void setShareApplicationID(UUID id);

    void setCountryPickerSelected(boolean hasCompletedCountryPicker);

    /**
     * This getter and manualSNTimeSpent lack the get prefix; their setters are
     * setSetupWizardTimeSpent and setSetupManualSNTimeSpent.
     */
    int setupWizardTimeSpent();

    void setSetupWizardTimeSpent(int timeSpent);

    int manualSNTimeSpent();

    void setSetupManualSNTimeSpent(int timeSpent);

    /**
     * All valid culture codes travel as one String, not a list.
     */
    void setValidCultureCodes(String validCultureCodes);

    String getValidCultureCodes();

    void setShareRealtimeUrl(String shareRealtimeUrl);

    void setBulkDataUploadUrl(String bulkDataUploadUrl);

    void setShareEnabled(boolean shareEnabled);

    void setGraphHeight(int graphHeight);

    void setBulkDataApplicationID(UUID id);

    /**
     * Same signature as in DataPostDataAccessLayer, paired with hasUsersPasswordChanged at the end
     * of this interface.
     */
    public void setHasUsersPasswordChanged(boolean hasUsersPasswordChanged);

    /**
     * Of the UUID identifiers here, only the installation ID has no setter; the publisher, share
     * application and bulk data application IDs each have one.
     */
    UUID getInstallationID();

    UUID getBulkDataApplicationID();

    String getLanguage();

    public void setCompletedShareTutorial(boolean completedShareTutorial);

    public boolean hasCompletedShareTutorial();

    public boolean getPersistentNotification();

    public boolean hasUsersPasswordChanged();
}
