package com.fendaria.cgm.share.webservice_exceptions;

import com.fendaria.cgm.appcompatability.webservice_exceptions.BaseWSException;

/**
 * Used to indicate that the named values could not be deleted.
 */
public class NamedValueDeleteFailedWSException extends BaseWSException {
}
