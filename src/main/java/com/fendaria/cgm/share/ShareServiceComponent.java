/*
 * Connects the local CGM store to a remote sharing web service: it logs in a publisher account,
 * registers the current transmitter, keeps a remote monitoring session open and uploads glucose
 * readings (EGVs) recorded after a stored upload checkpoint. Login caches credentials, publisher
 * ID, profile data and followers in the repository, and the constructor reapplies stored
 * credentials so later calls are authenticated. Transmitter and foreground events start a
 * background thread that syncs the clock, uploads named values, registers a changed transmitter
 * and then uploads pending EGVs. The checkpoint lastShareEGVTimeStamp in the key values links
 * sharing toggles to uploads, while follower and website calls mostly pass straight through.
 */
package com.fendaria.cgm.share;

import com.fendaria.cgm.appcompatability.webservice.FendariaWebsite;
import com.fendaria.cgm.appcompatability.webservice_exceptions.BaseWSException;
import com.fendaria.cgm.appcompatability.webservice_exceptions.ServerUnreachableWSException;
import com.fendaria.cgm.appcompatability.webservice_exceptions.ServiceUnavailableWSException;
import com.fendaria.cgm.appcompatability.webservice_exceptions.UnknownWSException;
import com.fendaria.cgm.cgmp.CgmProvider;
import com.fendaria.cgm.settings.CgmRepository;
import com.fendaria.cgm.logging.AppLog;
import com.fendaria.cgm.time.AppClock;
import com.fendaria.cgm.time.ServerSyncTime;
import com.fendaria.cgm.time.ServerTime;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.model.Follower;
import com.fendaria.cgm.model.Glucose;
import com.fendaria.cgm.model.ISO8601DateConverter;
import com.fendaria.cgm.model.ServerConfiguration;
import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.model.TransmitterInfo;
import com.fendaria.cgm.model.enums.FollowerState;
import com.fendaria.cgm.share.NamedValueHelpers.NamedValueHelper;
import com.fendaria.cgm.share.NamedValueHelpers.NamedValues;
import com.fendaria.cgm.share.webservice.ShareWebservice;
import com.fendaria.cgm.share.webservice.ShareWebserviceComponent;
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
import com.fendaria.cgm.share.webservice_exceptions.SSO_AuthenticateAccountNotFoundWSException;
import com.fendaria.cgm.share.webservice_exceptions.SSO_AuthenticateMaxAttemptsExceededWSException;
import com.fendaria.cgm.share.webservice_exceptions.SSO_AuthenticatePasswordInvalidWSException;
import com.fendaria.cgm.share.webservice_exceptions.SerialNumberAssignedToSomeoneElseWSException;
import com.fendaria.cgm.share.webservice_exceptions.SubscriptionNotPausableStateWSException;
import com.fendaria.cgm.share.webservice_exceptions.SubscriptionNotPausedWSException;
import com.fendaria.cgm.tech_support_logger.TechSupportLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class ShareServiceComponent implements ShareService
{
	/**
	 * Seconds timestamp of the newest EGV taken as already on the server; recomputed on every
	 * uploadEGVsIfNeeded run, and only readings strictly after it are selected.
	 */
	private long lastEGVsTime;
	/**
	 * Can be swapped by setShareWebservice, which also rebuilds the named value helper so both
	 * keep using the same web service instance.
	 */
	private ShareWebservice m_webservice;
	CgmRepository m_dal;
	NamedValueHelper m_namedValueHelper;
	private CgmProvider m_cgmProvider;
	
	public ShareServiceComponent(final CgmRepository dal, CgmProvider cgmProvider, final ServerConfiguration serverConfiguration)
	{
		// The web service is built from the server configuration and the repository's key value
		// store.
		m_webservice = new ShareWebserviceComponent(serverConfiguration, dal.getKeyValues());
		m_dal = dal;
		// Needs m_webservice and the repository already set, since the helper receives both.
		m_namedValueHelper = new NamedValueHelper(m_webservice, m_dal, cgmProvider);
		m_cgmProvider = cgmProvider;
		
		// Restores stored credentials so a service created after an earlier login can call
		// authenticated endpoints without logging in again; isUserLoggedIn reads m_dal, so the
		// field must be assigned first.
		if (isUserLoggedIn())
		{
			String username = m_dal.getKeyValues().getUsername();
			String password = m_dal.getKeyValues().getPassword();
			m_webservice.setUsernameAndPassword(username, password);
		}
	}

    /**
     * Registers only when the stored last registered ID differs from the current one and the
     * stored transmitter info reports details available. An ownership conflict is logged for
     * support and rethrown as UnknownWSException, so callers handle a single generic failure type.
     */
    final
    void registerTransmitterIfNeeded(TransmitterId currentId) throws ServerUnreachableWSException,
    																	 ServiceUnavailableWSException,
	                                                                     UnknownWSException
    {
    	TransmitterInfo transmitterInfo = m_dal.getTransmitterInfo();
		
    	if (!m_dal.getKeyValues().getLastRegisteredTransmitterId().equals(currentId.toString()) && transmitterInfo.isDetailsAvailable())
    	{    		
		    try
		    {
		    	this.registerTransmitterID(currentId);
		    } catch(final SerialNumberAssignedToSomeoneElseWSException e) {
		    	AppLog.e(this.getClass().getSimpleName(), "TECH SUPPORT: The user is getting data from transmitter ID '" + currentId.toString() + "', but the server said that transmitter ID belongs to somebody else. Release the ID, and the user's problem will be fixed automatically. ");
		    	throw new UnknownWSException();
		    } 	
    	}
    }
    
    /**
     * An already active session counts as success; a receiver that isn't linked or doesn't match
     * triggers one re-registration and one retry.
     */
    private void startRemoteMonitoringSession(TransmitterId currentTransmitterId) throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException
    {
		try
		{
			m_webservice.StartRemoteMonitoringSession(currentTransmitterId);
		} catch(MonitoringSessionAlreadyActiveWSException e) {
			// success
		} catch(MonitoredReceiverNotAssignedWSException | MonitoredReceiverSerialNumberDoesNotMatchWSException e) {
			// A second not-assigned or mismatch error after re-registering is logged and surfaced
			// as UnknownWSException instead of retrying again.
			try
			{
				m_dal.getKeyValues().setLastRegisteredTransmitterId(null);
				registerTransmitterIfNeeded(currentTransmitterId);
				m_webservice.StartRemoteMonitoringSession(currentTransmitterId);
			} catch(MonitoringSessionAlreadyActiveWSException e2) {
				// success
			} catch(MonitoredReceiverNotAssignedWSException | MonitoredReceiverSerialNumberDoesNotMatchWSException e3) {
				AppLog.e(this.getClass().getSimpleName(), "TECH SUPPORT: The user is getting data from transmitter ID '" + currentTransmitterId.toString() + "', Attempt to re-register transmitter after clearing local value failed to correct the issue - registration failed for some unknown reason or the transmitter is now attached to another account. Following exception occurred: " + e.getMessage());
				throw new UnknownWSException();
			}
		}
    }

    /**
     * Posts one batch and advances the checkpoint to the last element's timestamp, so the list
     * must be in ascending time order; an empty list returns without any server call.
     */
    private void uploadEGVs(final TransmitterId currentTransmitterId,
                             final List<Glucose> toUpload) throws ServerUnreachableWSException,
                                                                  ServiceUnavailableWSException,
                                                                  UnknownWSException
    {
        if (toUpload.isEmpty())
        {
        	return;
        } 
        else
        {
            AppLog.i(this.getClass().getSimpleName(), "Attempting to upload " + toUpload.size() + " EGVs...");

            // Example: a batch with readings at 1000, 1300 and 1600 seconds moves the checkpoint
            // to 1600 once the post is accepted.
            long highestTimestamp = toUpload.get(toUpload.size()-1).getSystemTimeStamp().getTimeInSeconds();

            try {
                m_webservice.PostReceiverEgvRecords(currentTransmitterId, toUpload);
                // The checkpoint moves only after the post returns, so a ServerUnreachable or
                // ServiceUnavailable exception leaves it unchanged and the same readings are
                // selected again on the next run.
                m_dal.getKeyValues().setLastShareEGVTimeStamp(highestTimestamp);
                m_dal.getKeyValues().setFlurryShareBackfill(toUpload.size());
                AppLog.i(this.getClass().getSimpleName(), "Successfully uploaded " + toUpload.size() + " EGVs.");
                TechSupportLogger.logEgvUploadSuccess(toUpload.size());

            }
            catch (final MonitoringSessionNotActiveWSException e)
            {
            	// With no active session the session is opened and the same batch is resent by
            	// calling this method again.
            	startRemoteMonitoringSession(currentTransmitterId);
	            TechSupportLogger.logEgvUploadFailure(e.toString(), toUpload.size());
	            uploadEGVs(currentTransmitterId, toUpload); 
            }
            catch (final FutureEgvPostedWSException e)
            {
                AppLog.w(this.getClass().getSimpleName(), "Future EGV detected." +
                        " This means that the EGV is lost forever, and it will never be uploaded to the Share server." +
                        " But all of the non-future EGVs were successfully uploaded. ");
                // The checkpoint still advances past the whole batch, so the rejected future
                // reading is not resent.
                m_dal.getKeyValues().setLastShareEGVTimeStamp(highestTimestamp);
	            TechSupportLogger.logEgvUploadFailure(e.toString(), toUpload.size());
            }
            catch (final DuplicateEgvPostedWSException e) 
            {
                AppLog.w(this.getClass().getSimpleName(), "Duplicate EGV detected." +
						" This is not an error; every non-duplicate EGV was uploaded successfully.");
                // As with future readings, the checkpoint advances so the batch isn't posted
                // again.
                m_dal.getKeyValues().setLastShareEGVTimeStamp(highestTimestamp);
	            TechSupportLogger.logEgvUploadFailure(e.toString(), toUpload.size());
            }
        }
    }

    /**
     * Synchronized, so overlapping background threads on this instance run the checkpoint read,
     * selection and upload one at a time. Runs only when the user has opted in, finished the
     * tutorial and sharing is enabled.
     */
    final synchronized
    void uploadEGVsIfNeeded() throws ServerUnreachableWSException,
                                      ServiceUnavailableWSException,
                                      UnknownWSException
    {
		if (m_dal.getKeyValues().hasUserOptedIn() && m_dal.getKeyValues().hasCompletedShareTutorial() && isShareEnabled())
		{
	        List<ServerEGV> latestServerEgv = new ArrayList<ServerEGV>();
	        // With no checkpoint yet, the server is asked for its single latest value up to now,
	        // given in minutes since 1970; e.g. 1,700,000,000 seconds becomes 28,333,333 minutes.
	        if (m_dal.getKeyValues().getLastShareEGVTimeStamp()==0)
	        {
	            int minutesSince1970 = (int) TimeUnit.SECONDS.toMinutes(SystemTime.getCurrentSystemTime().getTimeInSeconds());
	            latestServerEgv = m_webservice.ReadPublisherLatestGlucoseValues(1, minutesSince1970);
	        }

	        if (m_dal.getKeyValues().getLastShareEGVTimeStamp()==0 && !latestServerEgv.isEmpty()) {
	            // Every non-digit is stripped from the server time string and the remaining digits
	            // are read as milliseconds, then converted to seconds; e.g. digits 1700000000000
	            // give 1,700,000,000.
	            String time = latestServerEgv.get(0).getST().replaceAll("\\D+","");
                lastEGVsTime = TimeUnit.MILLISECONDS.toSeconds(Long.parseLong(time));
	        }
	        else {
                // Otherwise the stored checkpoint is used; if it is 0 and the server had no value,
                // this stays 0 and every stored reading up to now is selected.
                lastEGVsTime = m_dal.getKeyValues().getLastShareEGVTimeStamp();
	        }

	        // Get all of the EGVs which haven't been uploaded to the Share server yet
	        final List<Glucose> egvsToUpload = m_dal.getCgmDataInInterval(new SystemTime(lastEGVsTime + 1), SystemTime.getCurrentSystemTime()).getGlucoseValues();

	        // Only readings that aren't display-only and whose value lies in 39..401 inclusive are
	        // uploaded; e.g. 38 and 402 are dropped while 39 and 401 are kept.
	        List<Glucose> egvsInRange = new ArrayList<Glucose>();
	        Iterator<Glucose> iterator = egvsToUpload.iterator();

	        while (iterator.hasNext())
	        {
	            Glucose current = iterator.next();

	            boolean displayOnly = current.isDisplayOnly();
	            boolean upperThreshold = current.getGlucoseValue() <= 401;
	            boolean lowerThreshold = current.getGlucoseValue() >= 39;

	            if (!displayOnly && lowerThreshold && upperThreshold) {
	                egvsInRange.add(current);
   				}
			}
			
			// The transmitter ID is read from stored info at upload time, not from the caller.
			uploadEGVs(m_dal.getTransmitterInfo().getTransmitterId(), egvsInRange);
		}
    }

	/**
	 * Creates the contact first, then the invitation; if the invitation fails the contact is
	 * deleted to undo the first step, an already deleted contact is tolerated, and the original
	 * error is rethrown.
	 */
	@Override
    public void addFollower(Follower follower) throws ServerUnreachableWSException,
			ServiceUnavailableWSException, UnknownWSException
	{
		UUID contactId = m_webservice.CreateContact(follower.getName(), follower.getEmail());
		try
		{
			String userDisplayName = m_dal.getKeyValues().getUserDisplayName();
			m_webservice.CreateSubscriptionInvitation(contactId, FollowerInvitationBody.fromFollower(follower, userDisplayName));
		} catch(BaseWSException e) {
			try
			{
				m_webservice.DeleteContact(contactId);
			} catch (ContactAlreadyDeletedWSException e2) {
				// Already deleted, nothing to undo.
			}
			
			throw e;
		}
    }

    @Override
    public boolean doesFollowerExistByName(String newFollowerName) throws ServerUnreachableWSException,
            ServiceUnavailableWSException, UnknownWSException
    {
        return m_webservice.DoesContactExistByName(newFollowerName);
    }

    @Override
    public boolean getInternetStatus()
    {
        return m_webservice.lastKnownInternetState();
    }

	/**
	 * True only when sharing is enabled and at least one locally cached follower is Active; the
	 * server isn't contacted.
	 */
	@Override
    public boolean getPhoneStatus()
	{
		boolean shareEnabled = isShareEnabled();
		boolean followerActive = false;
        List<Follower> followers = listFollowers();
        for (Follower f : followers)
		{
            followerActive = followerActive || f.getState() == FollowerState.Active;
        }
        return shareEnabled && followerActive;
    }

    /**
     * Returns null when no username is stored.
     */
    @Override
    public UUID getPublisherID()
    {
        return isUserLoggedIn() ? m_dal.getKeyValues().getPublisherID() : null;
    }

    @Override
    public boolean getServerStatus()
    {
		return m_webservice.lastKnownServerState();
    }
    /**
     * The server's seconds value is wrapped both as server time and as system time.
     */
    @Override
    public ServerSyncTime getServerUTCTime() throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException
    {
		DateTimeType dateTime = m_webservice.SystemUtcTime();
                ServerTime serverUTCTime = new ServerTime(dateTime.getSecondsSince1970());
                SystemTime serverLocalTime = new SystemTime(dateTime.getSecondsSince1970());
                return new ServerSyncTime(serverLocalTime, serverUTCTime);
    }

    public ShareWebservice getWebservice() {
		return m_webservice;
	}

	/**
	 * A new website client is created for the given environment on each call.
	 */
	@Override
    public void implicitlyAcceptLegalAgreements(String websiteEnvironment,
                                                       String accessToken,
                                                       String countryCode,
                                                       String swNumber,
                                                       String appVersion,
                                                       String cultureCode) throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
        FendariaWebsite web = new FendariaWebsite(websiteEnvironment);
        web.implicitlyAcceptLegalAgreements(accessToken, countryCode, swNumber, appVersion, cultureCode);
    }

    /**
     * App version and culture code are passed as null, and any web service failure is only logged.
     */
    @Override
    public void performImplicitAgreement(String websiteEnvironment, String accessToken, String countryCode, String swNumber)
    {
        try
        {
            implicitlyAcceptLegalAgreements(websiteEnvironment, accessToken, countryCode, swNumber, null, null);
        }
        catch (BaseWSException e)
        {
            AppLog.w(this.getClass().getSimpleName(), "Implicit acceptance of the legal agreements failed: " + e);
        }
    }

    /**
     * Only acts when AppClock reports the time base needs initializing; on failure the base is
     * left as is and the failure is logged with the device time.
     */
    public void initializeTimeBaseIfNeeded()
	{
		if (AppClock.needToInitializeTimeBase())
		{
			try
			{
				ServerSyncTime serverTime = getServerUTCTime();
				long serverUTCTime = serverTime.getServerTime().getTimeInSeconds();
				// The device clock is read before initializeTimeBase, so the logged drift uses the
				// reading taken before the base is set; e.g. device 1000 s and server 940 s give a
				// drift of 60.
				long systemTime = AppClock.currentTimeSeconds();
				AppClock.initializeTimeBase(serverUTCTime);
				
				final long driftInSeconds = systemTime - serverUTCTime;
				String serverTimeString = ISO8601DateConverter.getZuluISO8601DateFromUnixTime(serverUTCTime);
				String systemTimeString = ISO8601DateConverter.getLocalISO8601DateFromUnixTime(systemTime);
				TechSupportLogger.logTimeSyncSuccess(driftInSeconds, serverTimeString, systemTimeString);
			} catch( BaseWSException e ) {
				long systemTime = AppClock.currentTimeSeconds();
				String systemTimeUTCString = ISO8601DateConverter.getZuluISO8601DateFromUnixTime(systemTime);
				String systemTimeString = ISO8601DateConverter.getLocalISO8601DateFromUnixTime(systemTime);
				TechSupportLogger.logTimeSyncFailure(e.toString(), systemTimeUTCString, systemTimeString);
			}	
		}
	}

    @Override
    public boolean isShareEnabled()
    {
        return m_dal.getKeyValues().getShareEnabled();
    }

    @Override
    public boolean isUserLoggedIn()
    {
        // Logged in means a non-empty stored username; no server check is made.
        String username = m_dal.getKeyValues().getUsername();
        return !(username == null || username.isEmpty());
    }

    @Override
    public List<Follower> listFollowers()
    {
        return m_dal.getFollowers();
    }

    /**
     * Each subscription costs two extra server calls, one for the contact's email and one for its
     * alert settings. If any call throws, nothing is written to the repository.
     */
    @Override
    public List<Follower> listFollowersFromServer() throws ServerUnreachableWSException,
            ServiceUnavailableWSException, UnknownWSException
    {
        List<Follower> followers = new ArrayList<Follower>();
        List<ListFollowersFollower> listFollowersFollowers = m_webservice.ListPublisherAccountSubscriptions();
        for (ListFollowersFollower follower : listFollowersFollowers)
		{
			String email = m_webservice.ReadContact(follower.ContactId).Email;
			boolean enableTrendGraph = false;
			// Any permission value above zero counts as trend graph permission.
			if (follower.Permissions > 0)
			{
				enableTrendGraph = true;
			}
			
			FollowerAlertSettings followerAlertSettings = m_webservice.ReadSubscriptionAlerts(follower.SubscriptionId);
			
			// build the follower
			Follower.Builder fBuilder = new Follower.Builder();
			fBuilder.setContactID(follower.ContactId);
			fBuilder.setSubscriptionID(follower.SubscriptionId);
			fBuilder.setName(follower.ContactName);
			fBuilder.setEmail(email);
			fBuilder.setState(FollowerState.fromStateNumber(follower.State));
			fBuilder.setHasTrendPermission(enableTrendGraph);
			fBuilder.setUrgentLowEnabled(followerAlertSettings.FixedLowAlert.isEnabled());
			fBuilder.setLowEnabled(followerAlertSettings.LowAlert.isEnabled());
			fBuilder.setHighEnabled(followerAlertSettings.HighAlert.isEnabled());
			fBuilder.setNoDataEnabled(followerAlertSettings.NoDataAlert.isEnabled());
			fBuilder.setUrgentLowThreshold(followerAlertSettings.FixedLowAlert.getThreshold());
			fBuilder.setLowThreshold(followerAlertSettings.LowAlert.getThreshold());
			fBuilder.setHighThreshold(followerAlertSettings.HighAlert.getThreshold());
			fBuilder.setLowDelay( followerAlertSettings.LowAlert.getDelayInMinutes());
			fBuilder.setHighDelay(followerAlertSettings.HighAlert.getDelayInMinutes());
			fBuilder.setNoDataDelay(followerAlertSettings.NoDataAlert.getDelayInMinutes());
			followers.add(fBuilder.build());
		}
		
		// The freshly built list is written to the repository, which is what listFollowers and
		// getPhoneStatus later read.
		m_dal.writeFollowers(followers);
		return followers;
    }

    /**
     * Credentials are stored only after LoginPublisherAccountByName succeeds, and before
     * AuthenticatePublisherAccount is called. A failure partway through leaves the values stored
     * up to that point, and sharing is switched on before named values and followers load.
     */
    @Override
    public void login(final String username, final String password) throws SSO_AuthenticateAccountNotFoundWSException, SSO_AuthenticateMaxAttemptsExceededWSException, SSO_AuthenticatePasswordInvalidWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException
	{    	    	
		m_webservice.LoginPublisherAccountByName(username, password);
		m_dal.getKeyValues().setUsername(username);
		m_dal.getKeyValues().setPassword(password);
        UUID publisherId = m_webservice.AuthenticatePublisherAccount(username, password);
        m_dal.getKeyValues().setPublisherID(publisherId);
        String userEmail = m_webservice.ReadPublisherAccountEmail();
		m_dal.getKeyValues().setUserEmail(userEmail);
		String countryCode = m_webservice.ReadPublisherAccountCountryCode();
		m_dal.getKeyValues().setSelectedCountry(countryCode);
		m_dal.getKeyValues().setShareEnabled(true);
		m_namedValueHelper.loadAllNamedValues();
		String userDisplayName = m_webservice.ReadPublisherAccountDisplayName();
		m_dal.getKeyValues().setUserDisplayName(userDisplayName);
		byte[] userAvatar = m_webservice.ReadPublisherAccountImage();
		m_dal.getKeyValues().setUserAvatar(userAvatar);
		listFollowersFromServer();
	}

    @Override
    public void onApplicationCameToForeground()
    {
        onTransmitterCommunicationEvent();
    }

    /**
     * For a logged-in user, clears server named values, stops monitoring, deletes every follower
     * contact and logs out. Checked errors escape unchecked via sneakyThrow:
     * ServerUnreachableWSException keeps its type, all others become UnknownWSException.
     */
    @Override
    public void onTestReset()
    {
        try
        {
            if (isUserLoggedIn())
            {
                m_webservice.DeleteAllNamedValues();
                m_webservice.StopMonitoringReceiver();
                List<Follower> followers = listFollowersFromServer();
                for(Follower follower : followers)
                {
                    m_webservice.DeleteContact(follower.getContactID());
                }
                m_webservice.LogoutPublisherAccount();
            }
        }
        catch(ServerUnreachableWSException e)
        {
            throw sneakyThrow(e);
        }
        catch(BaseWSException e)
        {
            throw sneakyThrow(new UnknownWSException());
        }
    }

    /**
     * Each call starts a new thread, so the caller never waits. Registration runs before the
     * upload so the server knows the transmitter when readings are posted; unreachable and
     * unavailable errors are logged, unknown errors are dropped silently.
     */
    @Override
    public void onTransmitterCommunicationEvent()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                initializeTimeBaseIfNeeded();
                m_namedValueHelper.uploadNamedValuesIfNeeded();
                try
                {
                    // Until a transmitter is stored there is none to register and no reading to upload.
                    TransmitterInfo transmitterInfo = m_dal.getTransmitterInfo();
                    if (transmitterInfo == null) { return; }
                    TransmitterId currentId = transmitterInfo.getTransmitterId();
	                registerTransmitterIfNeeded(currentId);
					uploadEGVsIfNeeded();
                }
                catch(ServerUnreachableWSException e)
                {
                    AppLog.w(this.getClass().getSimpleName(), "Failed to upload EGVs due to bad/no internet. Will try again later.");
                }
				catch (UnknownWSException e) {
					// do nothing.
				} catch (ServiceUnavailableWSException e) {
					AppLog.w(this.getClass().getSimpleName(), "Failed to upload EGVs due to the Acme Share Realtime server being down for maintenance. Will try again later.");
				}
            }
        }).start();
    }

    @Override
    public void pauseFollower(UUID subscriptionId) throws ServerUnreachableWSException,
            ServiceUnavailableWSException, SubscriptionNotPausableStateWSException,
            UnknownWSException
    {
        m_webservice.PauseSubscription(subscriptionId);
    }

	@Override
    public List<CountryItem> readCountryList(String websiteEnvironment, String language) throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException
    {
        FendariaWebsite web = new FendariaWebsite(websiteEnvironment);
        return web.readCountryList(language);
    }

	@Override
    public List<FaqItem> readFAQItems(String websiteEnvironment) throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException
	{
        FendariaWebsite web = new FendariaWebsite(websiteEnvironment);
        return web.readFaqList();
    }

    @Override
    public boolean readLegalAgreementsAcceptanceStatus(String websiteEnvironment,
                                                              String accessToken,
                                                              String countryCode,
                                                              String swNumber,
                                                              String appVersion) throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
        FendariaWebsite web = new FendariaWebsite(websiteEnvironment);
        return web.readLegalAgreementsAcceptanceStatus(accessToken, countryCode, swNumber, appVersion);
    }

    @Override
    public LegalPopupStrings readLegalPopupStrings(String websiteEnvironment, String language) throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException
	{
        FendariaWebsite web = new FendariaWebsite(websiteEnvironment);
        return web.readLegalPopupStrings(language);
    }

    @Override
    public List<SupportedLanguage> readSupportedLanguages(String websiteEnvironment) throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException
	{
        FendariaWebsite web = new FendariaWebsite(websiteEnvironment);
        return web.readSupportedLanguages();
    }

    /**
     * The server is updated first, then the provider and the local record, so a rejected
     * registration leaves the stored ID unchanged and registerTransmitterIfNeeded tries again on a
     * later event.
     */
    @Override
    public void registerTransmitterID(final TransmitterId transmitterId) throws SerialNumberAssignedToSomeoneElseWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException
	{
        m_webservice.ReplacePublisherAccountMonitoredReceiver(transmitterId);
        m_cgmProvider.setTransmitterId(transmitterId);
        m_dal.getKeyValues().setLastRegisteredTransmitterId(transmitterId.toString());
	}

    @Override
    public void removeFollower(UUID contactId) throws ContactAlreadyDeletedWSException,
            ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException
    {
        m_webservice.DeleteContact(contactId);
    }

    @Override
    public void resumeFollower(UUID subscriptionId) throws ServerUnreachableWSException,
            ServiceUnavailableWSException, SubscriptionNotPausedWSException, UnknownWSException
    {
        m_webservice.ResumeSubscription(subscriptionId);
    }

    /**
     * Uploads named values on a new thread and returns at once.
     */
    @Override
    public void saveAlertSettings()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run() {
                m_namedValueHelper.uploadNamedValuesIfNeeded();
            }
        }).start();
    }

    /**
     * Same background named value upload as saveAlertSettings.
     */
    @Override
    public void saveGraphHeightSetting()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run() {
                m_namedValueHelper.uploadNamedValuesIfNeeded();
            }
        }).start();
    }

    /**
     * The server is updated before the local copy, so a failed call leaves the local avatar
     * unchanged.
     */
    @Override
    public void saveUserAvatar(byte[] avatar) throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException
	{
        m_webservice.UpdatePublisherAccountImage(avatar);
        m_dal.getKeyValues().setUserAvatar(avatar);
    }

    /**
     * Server first, then the local copy, as with the avatar.
     */
    @Override
    public void saveUserDisplayName(String displayName) throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException
	{
        m_webservice.UpdatePublisherAccountDisplayName(displayName);
        m_dal.getKeyValues().setUserDisplayName(displayName);
    }

    /**
     * An invalid address is rejected by the server before anything is stored locally.
     */
    @Override
    public void saveUserEmailAddress(String emailAddress) throws InvalidEmailAddressWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException
	{
        m_webservice.UpdatePublisherAccountEmail(emailAddress);
        m_dal.getKeyValues().setUserEmail(emailAddress);
    }

	/**
	 * Rebuilds the helper around the new web service; stored credentials are not reapplied to it
	 * here.
	 */
	public void setShareWebservice(ShareWebservice webservice) {
		m_webservice = webservice;
		m_namedValueHelper = new NamedValueHelper(m_webservice, m_dal, m_cgmProvider);
	}

    /**
     * Does nothing when the stored flag already equals the requested value. The server's receiver
     * assignment status decides whether a monitoring session is started or stopped.
     */
    @Override
    public void setSharingEnabled(boolean enabled) throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException
	{
		if (m_dal.getKeyValues().getShareEnabled() != enabled)
		{
			TransmitterId currentTransmitterId = m_dal.getTransmitterInfo().getTransmitterId();
			ReceiverAssignmentStatus assignmentStatus = m_webservice.CheckMonitoredReceiverAssignmentStatus(currentTransmitterId);

			if (enabled)
			{
				// A session is started only when the server reports the receiver as assigned to
				// this account.
				if (assignmentStatus == ReceiverAssignmentStatus.AssignedToYou)
				{
					startRemoteMonitoringSession(currentTransmitterId);
				}

				// Sharing was just enabled, so skip EGVs recorded before now
				long currentTimeStamp = SystemTime.getCurrentSystemTime().getTimeInSeconds();
				m_dal.getKeyValues().setLastShareEGVTimeStamp(currentTimeStamp);
			}
			else
			{
				// Upload any pending EGVs before sharing stops
				uploadEGVsIfNeeded();
	
				// An already stopped session is ignored when disabling.
				try
				{
					if (assignmentStatus == ReceiverAssignmentStatus.AssignedToYou)
					{
						m_webservice.StopRemoteMonitoringSession();
					}
				}
				catch (MonitoringSessionNotActiveWSException e)
				{
					// ignore
				}
			}

			// The flag is written only after the disable path's upload, so uploadEGVsIfNeeded
			// still sees sharing as enabled and sends pending readings; the change is then pushed
			// to the server as a named value.
			m_dal.getKeyValues().setShareEnabled(enabled);
			m_namedValueHelper.uploadNamedValue(NamedValues.ShareEnabled);
		}
    }

    @Override
	public void updateFollowerName(UUID contactId, String newFollowerName) throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException
	{
		m_webservice.UpdateContactName(contactId, newFollowerName);
	}

    @Override
	public void updateFollowerTrendGraphPermission(UUID subscriptionId, boolean enableTrendGraph) throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException
	{
		m_webservice.UpdateSubscriptionPermissions(subscriptionId, enableTrendGraph);
	}

	@Override
    public void updateRuntimeInfo(String appName, String appNumber, String appVersion, String deviceManufacturer, String deviceModel, String deviceOsName, final String deviceOsVersion)
	{
		try {
			RuntimeInfo runtimeInfo = new RuntimeInfo(appName, appNumber, appVersion, deviceManufacturer, deviceModel, deviceOsName, deviceOsVersion);
			m_webservice.updateRuntimeInfo(runtimeInfo);
		} catch (UnknownWSException | ServerUnreachableWSException | ServiceUnavailableWSException exception) {
			// Best effort; failures are ignored.
		}
	}

	// Throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast to T is erased at runtime, so the original checked exception is thrown
		// unchanged while the compiler sees only an unchecked type; the RuntimeException return
		// type lets callers write throw sneakyThrow(e).
		throw (T) thrown;
	}
}
