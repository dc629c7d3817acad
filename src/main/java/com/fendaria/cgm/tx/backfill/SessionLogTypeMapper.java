package com.fendaria.cgm.tx.backfill;

import com.fendaria.cgm.model.enums.SessionLogType;

public class SessionLogTypeMapper {
	// Don't allow access to default constructor
	private SessionLogTypeMapper() {}

	/**
	 * Maps the application status of a start session response. Any other byte throws
	 * IllegalArgumentException.
	 */
	public static SessionLogType getStartSessionLogType(byte value) {
		switch (value) {
			case StartSessionResponse.SessionStarted:
				return SessionLogType.CGMSessionStartedOnTxFromThisDisplay;
			case StartSessionResponse.SessionAlreadyRunning:
				return SessionLogType.CGMSessionJoinedOnTx;
			case StartSessionResponse.StaleStartCommand:
				return SessionLogType.CGMSessionStaleStartCommand;
			default:
				throw new IllegalArgumentException("Unknown start session response code: " + value);
		}
	}

	/**
	 * Maps the application status of a stop session response. Any other byte throws
	 * IllegalArgumentException.
	 */
	public static SessionLogType getStopSessionLogType(byte value) {
		switch (value) {
			case StopSessionResponse.SessionStopped:
				return SessionLogType.CGMSessionStoppedOnTxFromThisDisplay;
			case StopSessionResponse.NoSessionRunning:
				return SessionLogType.CGMSessionAlreadyStoppedOnTx;
			case StopSessionResponse.SessionNotMatching:
				return SessionLogType.CGMSessionNotMatchingForStop;
			case StopSessionResponse.StaleStopCommand:
				return SessionLogType.CGMSessionStaleStopCommand;
			default:
				throw new IllegalArgumentException("Unknown stop session response code: " + value);
		}
	}
}
