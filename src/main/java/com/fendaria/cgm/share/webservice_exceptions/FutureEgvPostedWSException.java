package com.fendaria.cgm.share.webservice_exceptions;

import com.fendaria.cgm.appcompatability.webservice_exceptions.BaseWSException;

/**
 * Used to indicate that some posted EGVs lie in the future; the others were stored.
 */
public class FutureEgvPostedWSException extends BaseWSException {
}
