package com.fendaria.cgm.share.webservice_exceptions;

import com.fendaria.cgm.appcompatability.webservice_exceptions.BaseWSException;

/**
 * Used to indicate that some posted EGVs were already on the server; the others were stored.
 */
public class DuplicateEgvPostedWSException extends BaseWSException {
}
