package com.fendaria.cgm.share.webservice_exceptions;

import com.fendaria.cgm.appcompatability.webservice_exceptions.BaseWSException;

/**
 * Used to indicate that a named value could not be read, because it does not exist.
 */
public class NamedValueReadFailedWSException extends BaseWSException {
}
