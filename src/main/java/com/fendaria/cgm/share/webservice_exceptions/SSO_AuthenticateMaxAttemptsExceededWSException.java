package com.fendaria.cgm.share.webservice_exceptions;

import com.fendaria.cgm.appcompatability.webservice_exceptions.BaseWSException;

/**
 * Used to indicate that the account is locked after too many failed logins.
 */
public class SSO_AuthenticateMaxAttemptsExceededWSException extends BaseWSException {
}
