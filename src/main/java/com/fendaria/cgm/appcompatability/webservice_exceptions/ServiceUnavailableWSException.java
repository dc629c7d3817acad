package com.fendaria.cgm.appcompatability.webservice_exceptions;

/**
 * Used to indicate when the service is presently unavailable.
 */
public class ServiceUnavailableWSException extends BaseWSException {
}
