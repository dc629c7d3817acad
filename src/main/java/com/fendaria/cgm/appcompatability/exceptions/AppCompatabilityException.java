package com.fendaria.cgm.appcompatability.exceptions;

import com.fendaria.cgm.appcompatability.webservice_exceptions.UnknownWSException;

/**
 * Used to indicate any other failure of an app-compatibility or website call.
 */
public class AppCompatabilityException extends UnknownWSException {
}
