package com.fendaria.cgm.share.webservice_exceptions;

import com.fendaria.cgm.appcompatability.webservice_exceptions.BaseWSException;

/**
 * Used to indicate that the account name is unknown.
 */
public class SSO_AuthenticateAccountNotFoundWSException extends BaseWSException {
}
