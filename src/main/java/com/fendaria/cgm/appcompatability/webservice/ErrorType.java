package com.fendaria.cgm.appcompatability.webservice;

/**
 * Kind of a failed web call. WebserviceError looks up a server's error Code by its exact name.
 */
public enum ErrorType {
    ServerUnreachable,
    ServiceUnavailable,
    UnknownException
}
