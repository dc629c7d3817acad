package com.fendaria.cgm.appcompatability.exceptions;

import com.fendaria.cgm.appcompatability.webservice_exceptions.ServiceUnavailableWSException;

/**
 * Used to indicate when the service is presently unavailable.
 */
public class ServiceUnavailableException extends ServiceUnavailableWSException {
}
