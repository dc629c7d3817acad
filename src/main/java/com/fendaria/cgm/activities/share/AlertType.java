package com.fendaria.cgm.activities.share;

/**
 * The alerts a follower can get, as FollowerInvitationData keeps them.
 */
public enum AlertType
{
    UrgentLow,
    Low,
    High,
    NoData
}
