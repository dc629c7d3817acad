package com.fendaria.cgm.share.webservice_exceptions;

import com.fendaria.cgm.appcompatability.webservice_exceptions.BaseWSException;

/**
 * Used to indicate that no remote monitoring session is running.
 */
public class MonitoringSessionNotActiveWSException extends BaseWSException {
}
