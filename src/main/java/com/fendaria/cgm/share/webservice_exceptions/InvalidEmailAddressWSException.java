package com.fendaria.cgm.share.webservice_exceptions;

import com.fendaria.cgm.appcompatability.webservice_exceptions.BaseWSException;

/**
 * Used to indicate that the server rejected the e-mail address.
 */
public class InvalidEmailAddressWSException extends BaseWSException {
}
