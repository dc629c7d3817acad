package com.fendaria.cgm.share.webservice.jsonobjects;

/**
 * Whom the share server has a transmitter assigned to.
 */
public enum ReceiverAssignmentStatus {
    NotAssigned,
    AssignedToYou,
    AssignedToOther
}
