package com.fendaria.cgm.share.webservice_exceptions;

import com.fendaria.cgm.appcompatability.webservice_exceptions.BaseWSException;

/**
 * Used to indicate that a named value could not be created, because it already exists.
 */
public class NamedValueCreateFailedWSException extends BaseWSException {
}
