/*
 * Stores the application's settings as text key/value pairs in a CgmDatabase and implements
 * SettingsStore on top of them. Getters read the text for a key and convert it: booleans through
 * Boolean.valueOf, numbers through readInt or readLong, UUIDs through UUID.fromString, and the
 * avatar through base64 decoding. Setters do the reverse and write with createOrUpdateKeyValue.
 * Nothing is cached, so each get or set call goes to the database, and the only state kept is the
 * database reference. Most absent values become false, 0, null or an empty string, but a few
 * getters choose their own default or create and store a value on first read.
 */
package com.fendaria.cgm.settings;

import com.fendaria.cgm.database.CgmDatabase;
import com.fendaria.cgm.time.TimeSpan;
import com.google.common.io.BaseEncoding;

import java.util.UUID;

/**
 * A stored value has no type of its own; the getter that reads a key decides how its text is
 * parsed. Reading a key with a different converter than the one that wrote it can fail or give a
 * misleading result.
 */
public class AppSettings implements SettingsStore
{
    /**
     * Leaves m_database null, so any getter or setter called on such an instance would throw
     * NullPointerException. Because it is private, only code inside this class can call it.
     */
    private AppSettings()
    {
    }

    /**
     * The database is not checked here; a null reference shows up later as a NullPointerException
     * on the first get or set.
     */
    public AppSettings(CgmDatabase database)
    {
        m_database = database;
    }

    /**
     * An absent (null) or empty value reads as 0. Otherwise the text is parsed with Long.valueOf
     * and unboxed, so "1500" gives 1500L and non-numeric text throws NumberFormatException.
     */
    private long readLong(String key)
    {
        String value = m_database.readKeyValue(key);
        return value != null && !value.isEmpty() ? Long.valueOf(value) : 0L;
    }

    /**
     * Same rules as readLong, but for int: "42" gives 42, null or "" gives 0, and text outside the
     * int range, such as "3000000000", throws NumberFormatException.
     */
    private int readInt(String key)
    {
        String value = m_database.readKeyValue(key);
        return value != null && !value.isEmpty() ? Integer.valueOf(value) : 0;
    }

    /**
     * The only dependency. Every read and write in the class goes through readKeyValue and
     * createOrUpdateKeyValue on this object.
     */
    private CgmDatabase m_database;


    /**
     * Static and fixed: it returns the same string whatever is stored, and it needs no instance or
     * database.
     */
    public static String userAgent()
    {
        return "okhttp/2.5.0";
    }

    @Override
    public final boolean hasAcceptedLegalAgreements()
    {
        // Boolean.valueOf gives true only when the stored text equals "true", ignoring case. A
        // missing key, an empty value or any other text reads as false, so this flag starts out
        // false.
        return Boolean.valueOf(m_database.readKeyValue(SettingKey.HasAcceptedLegalAgreements.toString()));
    }

    @Override
    public final void setLegalAgreementsNeedImplicitAccepting(boolean needsImplicitAccepting)
    {
        // Written as "true" or "false", which Boolean.valueOf in the matching getter reads back
        // exactly.
        m_database.createOrUpdateKeyValue(SettingKey.NeedsImplicitAccepting.toString(),
                                          Boolean.toString(needsImplicitAccepting));
    }

    @Override
    public final boolean doLegalAgreementsNeedImplicitAccepting()
    {
        // False until the setter has written "true".
        return Boolean.valueOf(m_database.readKeyValue(SettingKey.NeedsImplicitAccepting.toString()));
    }

    @Override
    public final void setAcceptedLegalAgreements(boolean hasAcceptedLegalAgreements)
    {
        m_database.createOrUpdateKeyValue(SettingKey.HasAcceptedLegalAgreements.toString(),
                                          Boolean.toString(hasAcceptedLegalAgreements));
    }

    @Override
    public final boolean hasCountryPickerSelected()
    {
        // Unset reads as false, the same as an explicit false.
        return Boolean.valueOf(m_database.readKeyValue(SettingKey.HasCountryPickerSelected.toString()));
    }

    @Override
    public final void setCountryPickerSelected(boolean hasCountryPickerSelected)
    {
        m_database.createOrUpdateKeyValue(SettingKey.HasCountryPickerSelected.toString(),
                                          Boolean.toString(hasCountryPickerSelected));
    }

    @Override
    public final boolean hasCompletedInitialSetupWizard()
    {
        return Boolean.valueOf(m_database.readKeyValue(SettingKey.HasCompletedInitialSetupWizard.toString()));
    }

    @Override
    public final void setCompletedInitialSetupWizard(boolean hasCompletedInitialSetupWizard)
    {
        m_database.createOrUpdateKeyValue(SettingKey.HasCompletedInitialSetupWizard.toString(),
                                          Boolean.toString(hasCompletedInitialSetupWizard));
    }

    /**
     * Opt-in is false until it is stored, so a user with no stored value counts as not opted in.
     */
    @Override
    public final boolean hasUserOptedIn()
    {
        return Boolean.valueOf(m_database.readKeyValue(SettingKey.OptIn.toString()));
    }

    @Override
    public final void setUserOptedIn(boolean userOptedIn)
    {
        m_database.createOrUpdateKeyValue(SettingKey.OptIn.toString(), Boolean.toString(userOptedIn));
    }

    @Override
    public final boolean hasSelectedNeverAskAgainLocation()
    {
        return Boolean.valueOf(m_database.readKeyValue(SettingKey.HasSelectedNeverAskAgainLocation.toString()));
    }

    @Override
    public final void setHasSelectedNeverAskAgainLocation(boolean hasSelected)
    {
        m_database.createOrUpdateKeyValue(SettingKey.HasSelectedNeverAskAgainLocation.toString(),
                                          Boolean.toString(hasSelected));
    }

    @Override
    public final String getPreviousAppCompatCompare()
    {
        // An absent or empty value becomes "" rather than null, so callers can compare the result
        // directly against a new compare string.
        String value = m_database.readKeyValue(SettingKey.previousCompatValues.toString());

        return value != null && !value.isEmpty() ? value : "";
    }

    @Override
    public final void setPreviousAppCompatCompare(String compareString)
    {
        // A null argument is passed through as is; what the database stores for null depends on
        // createOrUpdateKeyValue.
        m_database.createOrUpdateKeyValue(SettingKey.previousCompatValues.toString(), compareString);
    }

    @Override
    public final int setupWizardTimeSpent()
    {
        // Returns 0 when the time was never recorded, through readInt.
        return readInt(SettingKey.setupWizardTimeSpent.toString());
    }

    @Override
    public final void setSetupWizardTimeSpent(int time)
    {
        m_database.createOrUpdateKeyValue(SettingKey.setupWizardTimeSpent.toString(), Integer.toString(time));
    }

    @Override
    public final int manualSNTimeSpent()
    {
        return readInt(SettingKey.manualSNTimeSpent.toString());
    }

    @Override
    public final void setSetupManualSNTimeSpent(int time)
    {
        m_database.createOrUpdateKeyValue(SettingKey.manualSNTimeSpent.toString(), Integer.toString(time));
    }

    @Override
    public final long getFlurryAlertStartTime()
    {
        // A long read through readLong, so an unset start time reads as 0.
        return readLong(SettingKey.flurryAlertStartTime.toString());
    }

    @Override
    public final void setFlurryAlertStartTime(long time)
    {
        m_database.createOrUpdateKeyValue(SettingKey.flurryAlertStartTime.toString(), Long.toString(time));
    }

    @Override
    public final String getFlurryAlertType()
    {
        // Returns the raw stored text, which may be null when nothing was written. The getters
        // that default to "" guard against exactly that case.
        return m_database.readKeyValue(SettingKey.flurryAlertType.toString());
    }

    @Override
    public final void setFlurryAlertType(String type)
    {
        m_database.createOrUpdateKeyValue(SettingKey.flurryAlertType.toString(), type);
    }

    @Override
    public final int getFlurryAlertEGV(int position)
    {
        // Each position has its own key, made by adding the decimal position to the base key text.
        // For example, position 2 uses the base text followed by "2", so positions never overwrite
        // each other. An unset position reads as 0.
        return readInt(SettingKey.flurryAlertEGV.toString() + position);
    }

    @Override
    public final void setFlurryAlertEGV(int position, int EGV)
    {
        // String.valueOf(int) writes the same decimal text that readInt parses back.
        m_database.createOrUpdateKeyValue(SettingKey.flurryAlertEGV.toString() + position, String.valueOf(EGV));
    }

    @Override
    public final int getFlurryShareBackfill()
    {
        return readInt(SettingKey.flurryShareBackfill.toString());
    }

    @Override
    public final void setFlurryShareBackfill(int status)
    {
        // An unset status reads as 0, the same as an explicit 0.
        m_database.createOrUpdateKeyValue(SettingKey.flurryShareBackfill.toString(), String.valueOf(status));
    }

    @Override
    public final long getFlurryOutOfRange()
    {
        // Stored with String.valueOf(long), which produces the decimal text that readLong parses
        // back.
        return readLong(SettingKey.flurryTime_OOR.toString());
    }

    @Override
    public final void setFlurryOutOfRange(long time)
    {
        m_database.createOrUpdateKeyValue(SettingKey.flurryTime_OOR.toString(), String.valueOf(time));
    }

    @Override
    public final int getNumberOfFollowers()
    {
        // 0 when unset, so "no followers" and "never recorded" look the same to callers.
        return readInt(SettingKey.numberOfFollowers.toString());
    }

    @Override
    public final void setNumberOfFollowers(int number)
    {
        m_database.createOrUpdateKeyValue(SettingKey.numberOfFollowers.toString(), String.valueOf(number));
    }

    @Override
    public final boolean getShareEnabled()
    {
        // False until "true" is stored.
        return Boolean.valueOf(m_database.readKeyValue(SettingKey.ShareEnabled.toString()));
    }

    @Override
    public final void setShareEnabled(boolean shareEnabled)
    {
        m_database.createOrUpdateKeyValue(SettingKey.ShareEnabled.toString(), Boolean.toString(shareEnabled));
    }

    @Override
    public final String getUsername()
    {
        // Raw text with no empty-string default, so callers must handle null.
        return m_database.readKeyValue(SettingKey.Username.toString());
    }

    @Override
    public final void setUsername(String username)
    {
        m_database.createOrUpdateKeyValue(SettingKey.Username.toString(), username);
    }

    @Override
    public final String getPassword()
    {
        // Returned exactly as stored, with no conversion.
        return m_database.readKeyValue(SettingKey.Password.toString());
    }

    @Override
    public final void setPassword(String password)
    {
        m_database.createOrUpdateKeyValue(SettingKey.Password.toString(), password);
    }

    @Override
    public final UUID getPublisherID()
    {
        // Null when absent or empty. Stored text that is not a valid UUID makes UUID.fromString
        // throw IllegalArgumentException.
        String publisherID = m_database.readKeyValue(SettingKey.PublisherID.toString());
        return publisherID != null && !publisherID.isEmpty() ? UUID.fromString(publisherID) : null;
    }

    @Override
    public final void setPublisherID(UUID publisherID)
    {
        // A null argument throws NullPointerException at toString before anything is written, so
        // this setter cannot clear the stored value.
        m_database.createOrUpdateKeyValue(SettingKey.PublisherID.toString(), publisherID.toString());
    }

    @Override
    public final boolean getPersistentNotification()
    {
        // Unlike most boolean settings, this one defaults to true when nothing is stored.
        String notif = m_database.readKeyValue(SettingKey.ShowPersistentNotifications.toString());
        boolean showPersistent = true;
        // Only stored, non-empty text overrides the default. That text is parsed with
        // Boolean.valueOf, so anything other than "true" turns the notification off.
        if (notif != null && !notif.isEmpty())
        {
            showPersistent = Boolean.valueOf(
                    m_database.readKeyValue(SettingKey.ShowPersistentNotifications.toString()));
        }

        return showPersistent;
    }

    @Override
    public final void setPersistentNotification(boolean persistent)
    {
        m_database.createOrUpdateKeyValue(SettingKey.ShowPersistentNotifications.toString(),
                                          Boolean.toString(persistent));
    }

    @Override
    public final String getUserDisplayName()
    {
        // Raw stored text that may be null.
        return m_database.readKeyValue(SettingKey.UserDisplayName.toString());
    }

    @Override
    public final void setUserDisplayName(String userDisplayName)
    {
        m_database.createOrUpdateKeyValue(SettingKey.UserDisplayName.toString(), userDisplayName);
    }

    @Override
    public final String getUserEmail()
    {
        return m_database.readKeyValue(SettingKey.UserEmail.toString());
    }

    @Override
    public final void setUserEmail(String userEmail)
    {
        m_database.createOrUpdateKeyValue(SettingKey.UserEmail.toString(), userEmail);
    }

    @Override
    public final byte[] getUserAvatar()
    {
        // Null when absent. Otherwise the text is decoded as standard base64, and text that is not
        // valid base64 makes Guava's decode throw IllegalArgumentException.
        String avatar = m_database.readKeyValue(SettingKey.UserAvatar.toString());
        return avatar != null && !avatar.isEmpty() ? BaseEncoding.base64().decode(avatar) : null;
    }

    @Override
    public final void setUserAvatar(byte[] userAvatar)
    {
        // Stored as standard base64 with padding, so 3 bytes become 4 characters. A null array
        // throws before the write.
        m_database.createOrUpdateKeyValue(SettingKey.UserAvatar.toString(),
                                          BaseEncoding.base64().encode(userAvatar));
    }

    @Override
    public final boolean getNamedValueNeedsUpload()
    {
        // False until "true" is stored.
        return Boolean.valueOf(m_database.readKeyValue(SettingKey.NamedValueNeedsUpload.toString()));
    }

    @Override
    public final void setNamedValueNeedsUpload(boolean namedValueNeedsUpload)
    {
        m_database.createOrUpdateKeyValue(SettingKey.NamedValueNeedsUpload.toString(),
                                          Boolean.toString(namedValueNeedsUpload));
    }

    @Override
    public final int getGraphHeight()
    {
        // Used only when no value is stored. A stored 0 is returned as 0, not replaced by 400.
        final int DEFAULT_GRAPH_HEIGHT = 400;

        String graphHeight = m_database.readKeyValue(SettingKey.GraphHeight.toString());

        // Integer.valueOf here, not readInt, so that a missing value gives 400 instead of
        // readInt's 0.
        return graphHeight != null && !graphHeight.isEmpty() ? Integer.valueOf(graphHeight) : DEFAULT_GRAPH_HEIGHT;
    }

    @Override
    public final void setGraphHeight(int graphHeight)
    {
        m_database.createOrUpdateKeyValue(SettingKey.GraphHeight.toString(),
                                          Integer.toString(graphHeight));
    }

    @Override
    public final boolean getStartSensorWarmupDialogEnabled()
    {
        // An unset value reads as false, so the dialog counts as disabled until the setter stores
        // "true".
        return Boolean.valueOf(
                m_database.readKeyValue(SettingKey.StartSensorWarmupDialogEnabled.toString()));
    }

    @Override
    public final void setStartSensorWarmupDialogEnabled(boolean startSensorWarmupDialogEnabled)
    {
        m_database.createOrUpdateKeyValue(SettingKey.StartSensorWarmupDialogEnabled.toString(),
                                          Boolean.toString(startSensorWarmupDialogEnabled));
    }

    @Override
    public final String getSelectedCountry()
    {
        // Raw text that may be null when nothing has been selected.
        return m_database.readKeyValue(SettingKey.SelectedCountry.toString());
    }

    @Override
    public final void setSelectedCountry(String selectedCountry)
    {
        m_database.createOrUpdateKeyValue(SettingKey.SelectedCountry.toString(), selectedCountry);
    }

    @Override
    public final String getLanguage()
    {
        // May be null, the same as the other raw string getters.
        return m_database.readKeyValue(SettingKey.CurrentLanguage.toString());
    }

    @Override
    public final void setLanguage(String currentLanguage)
    {
        m_database.createOrUpdateKeyValue(SettingKey.CurrentLanguage.toString(), currentLanguage);
    }

    @Override
    public final boolean isClinicalTrialMode()
    {
        // Off unless "true" is stored.
        return Boolean.valueOf(m_database.readKeyValue(SettingKey.IsClinicalTrialMode.toString()));
    }

    @Override
    public final void setClinicalTrialMode(boolean clinicalTrialMode)
    {
        m_database.createOrUpdateKeyValue(SettingKey.IsClinicalTrialMode.toString(),
                                          Boolean.toString(clinicalTrialMode));
    }

    @Override
    public final boolean getShuttingDownBoolean()
    {
        // Defaults to false when absent or empty, and otherwise reads the stored text with
        // Boolean.valueOf.
        String shuttingDown = m_database.readKeyValue(SettingKey.DeviceShuttingDown.toString());
        boolean toStart = false;
        if (shuttingDown != null && !shuttingDown.isEmpty())
        {
            // Only "true", ignoring case, makes this true.
            toStart = Boolean.valueOf(
                    m_database.readKeyValue(SettingKey.DeviceShuttingDown.toString()));
        }
        return toStart;
    }

    @Override
    public final void setShuttingDownBoolean(boolean shuttingDown)
    {
        m_database.createOrUpdateKeyValue(SettingKey.DeviceShuttingDown.toString(),
                                          Boolean.toString(shuttingDown));
    }

    @Override
    public final String getValidCultureCodes()
    {
        // Returned unparsed; any splitting of the codes is left to the caller.
        return m_database.readKeyValue(SettingKey.CultureCodes.toString());
    }

    @Override
    public final void setValidCultureCodes(String validCultureCodes)
    {
        m_database.createOrUpdateKeyValue(SettingKey.CultureCodes.toString(), validCultureCodes);
    }

    @Override
    public final UUID getBulkDataApplicationID()
    {
        // Null when absent. Malformed text throws IllegalArgumentException from UUID.fromString.
        String bulkDataApplicationID = m_database.readKeyValue(SettingKey.BulkDataApplicationID.toString());
        return bulkDataApplicationID != null && !bulkDataApplicationID.isEmpty()
                ? UUID.fromString(bulkDataApplicationID) : null;
    }

    @Override
    public final void setBulkDataApplicationID(UUID bulkDataApplicationID)
    {
        // The argument must be non-null; toString on null throws before the write.
        m_database.createOrUpdateKeyValue(SettingKey.BulkDataApplicationID.toString(),
                                          bulkDataApplicationID.toString());
    }

    @Override
    public final UUID getShareApplicationID()
    {
        // Same parsing and null rules as getBulkDataApplicationID.
        String shareApplicationID = m_database.readKeyValue(SettingKey.ShareApplicationID.toString());
        return shareApplicationID != null && !shareApplicationID.isEmpty()
                ? UUID.fromString(shareApplicationID) : null;
    }

    @Override
    public final void setShareApplicationID(UUID shareApplicationID)
    {
        m_database.createOrUpdateKeyValue(SettingKey.ShareApplicationID.toString(),
                                          shareApplicationID.toString());
    }

    @Override
    public final String getAppCompatUrl()
    {
        // "" instead of null when unset, so callers can test with isEmpty alone.
        String appCompatUrl = m_database.readKeyValue(SettingKey.AppCompatUrl.toString());
        return appCompatUrl != null && !appCompatUrl.isEmpty() ? appCompatUrl : "";
    }

    @Override
    public final void setAppCompatUrl(String url)
    {
        m_database.createOrUpdateKeyValue(SettingKey.AppCompatUrl.toString(), url);
    }

    @Override
    public final String getShareRealtimeUrl()
    {
        String realTimeUrl = m_database.readKeyValue(SettingKey.ShareRealtimeUrl.toString());
        // Empty string when no URL is stored.
        return realTimeUrl != null && !realTimeUrl.isEmpty() ? realTimeUrl : "";
    }

    @Override
    public final void setShareRealtimeUrl(String shareRealtimeUrl)
    {
        m_database.createOrUpdateKeyValue(SettingKey.ShareRealtimeUrl.toString(), shareRealtimeUrl);
    }

    @Override
    public final String getBulkDataUploadUrl()
    {
        String bulkDataUploadUrl = m_database.readKeyValue(SettingKey.BulkDataUploadUrl.toString());
        // "" for an absent or empty value.
        return bulkDataUploadUrl != null && !bulkDataUploadUrl.isEmpty() ? bulkDataUploadUrl : "";
    }

    @Override
    public final void setBulkDataUploadUrl(String url)
    {
        m_database.createOrUpdateKeyValue(SettingKey.BulkDataUploadUrl.toString(), url);
    }

    @Override
    public final long getNextAppCompatabilityCheck()
    {
        // Read through readLong, so it is 0 before the first check has been scheduled.
        return readLong(SettingKey.NextAppCompatabilityCheck.toString());
    }

    @Override
    public final void setNextAppCompatabilityCheck(long seconds)
    {
        m_database.createOrUpdateKeyValue(SettingKey.NextAppCompatabilityCheck.toString(),
                                          Long.toString(seconds));
    }

    @Override
    public final int getAppCompatabilityCount()
    {
        // 0 when no count has been stored.
        return readInt(SettingKey.AppCompatabilityCount.toString());
    }

    @Override
    public final void setAppCompatabilityCount(int result)
    {
        m_database.createOrUpdateKeyValue(SettingKey.AppCompatabilityCount.toString(), Integer.toString(result));
    }

    @Override
    public final long getAppCompatabilityFrequency()
    {
        // The setter takes an int but this reads a long. Decimal int text parses as a long, so a
        // stored 3600 becomes "3600" and reads back as 3600L.
        return readLong(SettingKey.AppCompatabilityFrequency.toString());
    }

    @Override
    public final void setAppCompatabilityFrequency(int seconds)
    {
        // Integer.toString output always fits the long parse used by the getter.
        m_database.createOrUpdateKeyValue(SettingKey.AppCompatabilityFrequency.toString(), Integer.toString(seconds));
    }

    @Override
    public final String getAppCompatabilityValidity()
    {
        // The stored text is not parsed here; callers must interpret the date string and handle
        // null.
        return m_database.readKeyValue(SettingKey.AppCompatValidity.toString());
    }

    @Override
    public final void setAppCompatabilityValidity(String date)
    {
        m_database.createOrUpdateKeyValue(SettingKey.AppCompatValidity.toString(), date);
    }

    @Override
    public final long getNextAppCompatabilityFrequency()
    {
        // A long read through readLong, defaulting to 0.
        return readLong(SettingKey.NextAppCompatabilityFrequency.toString());
    }

    @Override
    public final void setNextAppCompatabilityFrequency(long seconds)
    {
        m_database.createOrUpdateKeyValue(SettingKey.NextAppCompatabilityFrequency.toString(), Long.toString(seconds));
    }

    @Override
    public final String getAppCompatabilityMessage()
    {
        // Raw message text that may be null.
        return m_database.readKeyValue(SettingKey.AppCompatMessage.toString());
    }

    @Override
    public final void setAppCompatabilityMessage(String message)
    {
        m_database.createOrUpdateKeyValue(SettingKey.AppCompatMessage.toString(), message);
    }

    @Override
    public final String getAppCompatabilityMoreInfoURL()
    {
        // No empty-string default here, unlike getAppCompatUrl.
        return m_database.readKeyValue(SettingKey.AppCompatMoreInfoURL.toString());
    }

    @Override
    public final void setAppCompatabilityMoreInfoURL(String url)
    {
        m_database.createOrUpdateKeyValue(SettingKey.AppCompatMoreInfoURL.toString(), url);
    }

    @Override
    public final String getAppCompatabilityAppUpgradeURL()
    {
        // May be null when never stored.
        return m_database.readKeyValue(SettingKey.AppCompatAppUpgradeURL.toString());
    }

    @Override
    public final void setAppCompatabilityAppUpgradeURL(String url)
    {
        m_database.createOrUpdateKeyValue(SettingKey.AppCompatAppUpgradeURL.toString(), url);
    }

    @Override
    public final boolean hasCompletedShareTutorial()
    {
        // False until "true" is stored.
        return Boolean.valueOf(m_database.readKeyValue(SettingKey.HasCompletedShareTutorial.toString()));
    }

    @Override
    public final void setCompletedShareTutorial(boolean completedShareTutorial)
    {
        m_database.createOrUpdateKeyValue(SettingKey.HasCompletedShareTutorial.toString(),
                                          Boolean.toString(completedShareTutorial));
    }

    @Override
    public final void setLastReportedRemainingTimeForTransmitter(TimeSpan timeRemaining)
    {
        // Stores only timeRemaining.getSeconds() as decimal text. A null argument throws before
        // anything is written.
        m_database.createOrUpdateKeyValue(SettingKey.LastReportedRemainingTimeForTransmitter.toString(),
                                          Long.toString(timeRemaining.getSeconds()));

    }

    @Override
    public final TimeSpan getLastReportedRemainingTimeForTransmitter()
    {
        // The matching setter wrote this key as a whole number from getSeconds.
        String stringSeconds = m_database.readKeyValue(
                SettingKey.LastReportedRemainingTimeForTransmitter.toString());
        final TimeSpan timeSpan;

        if (stringSeconds != null && !stringSeconds.isEmpty())
        {
            // Non-numeric stored text throws NumberFormatException here.
            long longSeconds = Long.parseLong(stringSeconds);
            // The stored seconds value is passed straight to the TimeSpan constructor.
            timeSpan = new TimeSpan(longSeconds);
        }
        else
        {
            // With nothing stored, callers get TimeSpan.MaxValue rather than a zero span.
            timeSpan = TimeSpan.MaxValue;
        }

        return timeSpan;
    }

    @Override
    public final void setLastShareEGVTimeStamp(long timeStamp)
    {
        m_database.createOrUpdateKeyValue(
                SettingKey.LastShareEGVTimeStamp.toString(),
                String.valueOf(timeStamp));
    }

    @Override
    public final long getLastShareEGVTimeStamp()
    {
        // The stored value is returned as given; this class does not interpret its unit. It reads
        // as 0 when unset.
        return readLong(SettingKey.LastShareEGVTimeStamp.toString());
    }

    @Override
    public final long getLastSHealthEGVTimeStamp()
    {
        // Same readLong path as the other timestamps, so it reads as 0 when nothing has been
        // stored.
        return this.readLong(SettingKey.LastSHealthEGVTimeStamp.toString());
    }

    @Override
    public final void setLastSHealthEGVTimeStamp(long timeStamp)
    {
        m_database.createOrUpdateKeyValue(
                SettingKey.LastSHealthEGVTimeStamp.toString(),
                String.valueOf(timeStamp));
    }

    @Override
    public final long getLastEgvTimeStamp() {
        // 0 when no EGV time has been recorded.
        return readLong(SettingKey.LastEgvReceivedTimeStamp.toString());
    }

    @Override
    public final void setLastEgvTimeStamp(long timeStamp)
    {
        m_database.createOrUpdateKeyValue(
                SettingKey.LastEgvReceivedTimeStamp.toString(),
                String.valueOf(timeStamp));
    }

    @Override
    public final String getLastRegisteredTransmitterId()
    {
        // Raw text that may be null.
        return m_database.readKeyValue(SettingKey.LastRegisteredTransmitterId.toString());
    }

    @Override
    public final void setLastRegisteredTransmitterId(String transmitterId)
    {
        m_database.createOrUpdateKeyValue(SettingKey.LastRegisteredTransmitterId.toString(),
                                          transmitterId);
    }

    @Override
    public final UUID getInstallationID()
    {
        // Reading this value can also write it: the first call on an empty store creates and saves
        // an ID.
        String installationIdString = m_database.readKeyValue(SettingKey.InstallationID.toString());
        UUID installationID;

        if (installationIdString != null && !installationIdString.isEmpty())
        {
            // A stored value that is not a valid UUID throws IllegalArgumentException instead of
            // being replaced.
            installationID = UUID.fromString(installationIdString);
        }
        else
        {
            // A random ID is generated once and written straight away, so later calls find it and
            // return the same UUID.
            installationID = UUID.randomUUID();
            m_database.createOrUpdateKeyValue(SettingKey.InstallationID.toString(),
                                              installationID.toString());
        }
        return installationID;
    }

    @Override
    public final String getLastKnownAppVersion()
    {
        String version = m_database.readKeyValue(SettingKey.AppVersion.toString());
        // "" when no version is stored, so a first run compares against an empty string.
        return version != null && !version.isEmpty() ? version : "";
    }

    @Override
    public final void setLastKnownAppVersion(String appVersion)
    {
        m_database.createOrUpdateKeyValue(SettingKey.AppVersion.toString(), appVersion);
    }

    @Override
    public final String getLegalUrl()
    {
        String legalUrl = m_database.readKeyValue(SettingKey.LegalUrl.toString());
        // Empty string when unset.
        return legalUrl != null && !legalUrl.isEmpty() ? legalUrl : "";
    }

    @Override
    public final void setLegalUrl(String url)
    {
        m_database.createOrUpdateKeyValue(SettingKey.LegalUrl.toString(), url);
    }

    @Override
    public final String getCountryUrl()
    {
        String countryUrl = m_database.readKeyValue(SettingKey.CountryUrl.toString());

        // "" instead of null for an absent or empty value.
        return countryUrl != null && !countryUrl.isEmpty() ? countryUrl : "";
    }

    @Override
    public final void setCountryUrl(String url)
    {
        m_database.createOrUpdateKeyValue(SettingKey.CountryUrl.toString(), url);
    }

    @Override
    public final String getOAuthUrl()
    {
        String oAuthUrl = m_database.readKeyValue(SettingKey.OAuthUrl.toString());

        // Defaults to "" like the other URL getters.
        return oAuthUrl != null && !oAuthUrl.isEmpty() ? oAuthUrl : "";
    }

    @Override
    public final void setOAuthUrl(String url)
    {
        m_database.createOrUpdateKeyValue(SettingKey.OAuthUrl.toString(), url);
    }

    @Override
    public final String getOAuthID()
    {
        // Reads the OAuthId key and returns "" when it is absent or empty.
        String oAuthUrl = m_database.readKeyValue(SettingKey.OAuthId.toString());

        return oAuthUrl != null && !oAuthUrl.isEmpty() ? oAuthUrl : "";
    }

    @Override
    public final void setOAuthID(String id)
    {
        m_database.createOrUpdateKeyValue(SettingKey.OAuthId.toString(), id);
    }

    @Override
    public final boolean hasUsersPasswordChanged()
    {
        // False unless "true" is stored.
        return Boolean.valueOf(m_database.readKeyValue(
                SettingKey.HasUsersPasswordChanged.toString()));
    }

    @Override
    public final void setHasUsersPasswordChanged(boolean hasUsersPasswordChanged)
    {
        m_database.createOrUpdateKeyValue(SettingKey.HasUsersPasswordChanged.toString(),
                                          Boolean.toString(hasUsersPasswordChanged));
    }

    @Override
    public final int getWhatsNewVersionCompleted() {
        String value = m_database.readKeyValue(SettingKey.WhatsNewVersionCompleted.toString());

        // -1 when unset, which keeps "never completed" apart from a stored version 0. Stored
        // non-numeric text throws NumberFormatException.
        return value != null && !value.isEmpty() ? Integer.valueOf(value) : -1;
    }

    @Override
    public final void setWhatsNewVersionCompleted(int currentVersionNumber) {
        // Stored as decimal text that the getter parses back with Integer.valueOf.
        m_database.createOrUpdateKeyValue(
                SettingKey.WhatsNewVersionCompleted.toString(),
                Integer.toString(currentVersionNumber));
    }
}
