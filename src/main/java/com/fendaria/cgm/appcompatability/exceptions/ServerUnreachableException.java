package com.fendaria.cgm.appcompatability.exceptions;

import com.fendaria.cgm.appcompatability.webservice_exceptions.ServerUnreachableWSException;

/**
 * Used to indicate the server is unreachable.
 */
public class ServerUnreachableException extends ServerUnreachableWSException {
}
