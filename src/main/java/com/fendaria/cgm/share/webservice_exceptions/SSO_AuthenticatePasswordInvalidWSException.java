package com.fendaria.cgm.share.webservice_exceptions;

import com.fendaria.cgm.appcompatability.webservice_exceptions.BaseWSException;

/**
 * Used to indicate that the password is wrong.
 */
public class SSO_AuthenticatePasswordInvalidWSException extends BaseWSException {
}
