package com.fendaria.cgm.share.webservice_exceptions;

import com.fendaria.cgm.appcompatability.webservice_exceptions.BaseWSException;

/**
 * Used to indicate that the transmitter belongs to another account.
 */
public class SerialNumberAssignedToSomeoneElseWSException extends BaseWSException {
}
