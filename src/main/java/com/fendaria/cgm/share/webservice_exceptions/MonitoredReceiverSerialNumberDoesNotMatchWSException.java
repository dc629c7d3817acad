package com.fendaria.cgm.share.webservice_exceptions;

import com.fendaria.cgm.appcompatability.webservice_exceptions.BaseWSException;

/**
 * Used to indicate that another transmitter is assigned to the account.
 */
public class MonitoredReceiverSerialNumberDoesNotMatchWSException extends BaseWSException {
}
