package com.fendaria.cgm.share.webservice.jsonobjects;

import java.util.UUID;

/**
 * One subscription of the publisher's account. State is a FollowerState number; Permissions is 1
 * when the follower may see the trend graph, else 0.
 */
public class ListFollowersFollower {
    public UUID ContactId;

    public UUID SubscriptionId;

    public String ContactName;

    public int State;

    public int Permissions;
}
