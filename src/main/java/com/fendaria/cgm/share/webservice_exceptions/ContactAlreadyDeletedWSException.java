package com.fendaria.cgm.share.webservice_exceptions;

import com.fendaria.cgm.appcompatability.webservice_exceptions.BaseWSException;

/**
 * Used to indicate that the contact was already deleted.
 */
public class ContactAlreadyDeletedWSException extends BaseWSException {
}
