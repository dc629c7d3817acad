package com.fendaria.cgm.appcompatability;

import com.fendaria.cgm.appcompatability.exceptions.AppCompatabilityException;
import com.fendaria.cgm.model.AppRuntimeInfo;
import com.fendaria.cgm.model.GetMessageResult;
import com.fendaria.cgm.model.ValidityResult;

import java.util.UUID;

/**
 * Implementations do the server exchange in performAppCompatabilityServerIO and keep its results.
 * getMessageResult, getValidity and isAppInvalid only read what the last exchange stored.
 */
public interface AppCompatabilityService
{
	/**
	 * Checks validity of this application against the server.
	 */
	ValidityResult checkValidity(AppRuntimeInfo appRuntimeInfo) throws AppCompatabilityException;

	/**
	 * Attempts to retrieve a message from the server.
	 */
	GetMessageResult getMessage(UUID messageGuid, String culture) throws AppCompatabilityException;

	/**
	 * Do synchronous server conversation and fill up the data members of this service
	 *
	 * @param    appRuntimeInfo contains the data to be transmitted to the server
	 */
	void performAppCompatabilityServerIO(AppRuntimeInfo appRuntimeInfo, String cultureName, AppCompatCompleteListener appCompatabilityCallback) throws AppCompatabilityException;

	/**
	 * Returns the message retrieved from the server
	 */
	public GetMessageResult getMessageResult();

	/**
	 * Returns the ValidityResult
	 */
	public ValidityResult getValidity();

	/**
	 * Returns true if the server reported an unsupported environment
	 */
	public boolean isAppInvalid();
}
