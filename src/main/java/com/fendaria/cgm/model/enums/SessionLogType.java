/*
 * Associates each session log kind with a fixed text label and turns such a label back into its
 * constant.
 */
package com.fendaria.cgm.model.enums;

public enum SessionLogType {

    /**
     * Lookup goes by this label, not the constant name, so fromString("None") yields this constant
     * while fromString("CGMSessionTableNone") yields null.
     */
    CGMSessionTableNone("None"),
    CGMSessionStartedOnDisplay("SessionStartedOnTheDisplay"),
    CGMSessionStartedOnTxFromThisDisplay("SessionStartedOnTransmitterFromThisDisplay"),
    CGMSessionJoinedOnTx("JoinedSessionOnTransmitter"),
    CGMSessionStoppedOnDisplay("SessionStoppedOnTheDisplay"),
    CGMSessionStoppedOnTxFromThisDisplay("SessionStoppedOnTransmitterFromThisDisplay"),
    CGMSessionAlreadyStoppedOnTx("SessionAlreadyStoppedOnTransmitter"),
    CGMSessionStaleStartCommand("StaleStartCommand"),
    CGMSessionStaleStopCommand("StaleStopCommand"),
    CGMSessionNotMatchingForStop("NoMatchingSessionForStop"),
    CGMSessionStoppedDueToTransmitterError("SessionStoppedDueToTransmitterError"),
    CGMSessionStoppedDueToTransmitterEndOfLife("SessionStoppedDueToTransmitterEndOfLife");

    private String m_sessionLogType;

    SessionLogType(String sessionLogType) {
        m_sessionLogType = sessionLogType;
    }

    /**
     * Scans every constant and compares labels with case-sensitive equals, so a null, unknown or
     * differently cased label returns null rather than throwing.
     */
    public static SessionLogType fromString(String sessionLogType) {

        for (SessionLogType type : SessionLogType.values()) {
            if (type.getSessionLogType().equals(sessionLogType)) {
                return type;
            }
        }

        return null;
    }

    public String getSessionLogType() {
        return m_sessionLogType;
    }
}
