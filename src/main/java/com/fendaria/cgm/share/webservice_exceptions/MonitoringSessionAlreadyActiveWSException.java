package com.fendaria.cgm.share.webservice_exceptions;

import com.fendaria.cgm.appcompatability.webservice_exceptions.BaseWSException;

/**
 * Used to indicate that the remote monitoring session is already running.
 */
public class MonitoringSessionAlreadyActiveWSException extends BaseWSException {
}
