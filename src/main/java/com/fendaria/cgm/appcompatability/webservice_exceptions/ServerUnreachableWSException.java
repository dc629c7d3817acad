package com.fendaria.cgm.appcompatability.webservice_exceptions;

/**
 * Used to indicate the server is unreachable.
 */
public class ServerUnreachableWSException extends BaseWSException {

}
