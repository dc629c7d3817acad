/*
 * Root of the web-service failure types; as a Throwable subclass it is checked.
 */
package com.fendaria.cgm.appcompatability.webservice_exceptions;

public class BaseWSException extends Throwable {

}
