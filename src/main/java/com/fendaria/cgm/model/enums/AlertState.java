package com.fendaria.cgm.model.enums;

/**
 * AlertState is based on three states: not active, active and alarming, and active and snoozed.
 */
public enum AlertState {

    /**
     * Each stored name equals the constant name, and there are three states.
     */
    AlertStateInactive("AlertStateInactive"),
    AlertStateActiveAlarming("AlertStateActiveAlarming"),
    AlertStateActiveSnoozed("AlertStateActiveSnoozed");

    private String m_alertStateName;

    AlertState(String alertStateName) {
        this.m_alertStateName = alertStateName;
    }

    public String getAlertStateName() {
        return m_alertStateName;
    }
}
