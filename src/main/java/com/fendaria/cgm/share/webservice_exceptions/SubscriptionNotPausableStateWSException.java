package com.fendaria.cgm.share.webservice_exceptions;

import com.fendaria.cgm.appcompatability.webservice_exceptions.BaseWSException;

/**
 * Used to indicate that the subscription is not in a state that can be paused.
 */
public class SubscriptionNotPausableStateWSException extends BaseWSException {
}
