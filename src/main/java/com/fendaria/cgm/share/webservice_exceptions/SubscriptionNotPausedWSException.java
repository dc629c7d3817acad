package com.fendaria.cgm.share.webservice_exceptions;

import com.fendaria.cgm.appcompatability.webservice_exceptions.BaseWSException;

/**
 * Used to indicate that the subscription is not paused.
 */
public class SubscriptionNotPausedWSException extends BaseWSException {
}
