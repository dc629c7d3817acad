package com.fendaria.cgm.appcompatability.webservice_exceptions;

/**
 * Used to indicate all other types of unknown exceptions.
 */
public class UnknownWSException extends BaseWSException {
}
