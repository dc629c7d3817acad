/*
 * Alert urgency ranks, lowest first; getHighestPriorityRecord compares their ordinals.
 */
package com.fendaria.cgm.alerts;

public enum AlertPriority {
    None,
    Low,
    Medium,
    MediumHigh,
    High;
}
