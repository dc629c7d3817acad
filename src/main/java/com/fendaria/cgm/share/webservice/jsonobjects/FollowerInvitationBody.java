/*
 * Builds the invitation payload from a local Follower in one static call. The caller's display
 * name is copied as given, the trend permission becomes 1 or 0, and each of the follower's four
 * alerts is copied into its own FollowerAlert slot.
 */
package com.fendaria.cgm.share.webservice.jsonobjects;

import com.fendaria.cgm.model.Follower;

/**
 * What an invitation tells the share server: the publisher's name as the follower sees it, the
 * trend graph permission and the follower's alerts.
 */
public class FollowerInvitationBody {
    private String DisplayName;
    private int Permissions;
    private FollowerAlertSettings AlertSettings;

    public static FollowerInvitationBody fromFollower(Follower follower, String userDisplayName) {
        FollowerInvitationBody body = new FollowerInvitationBody();
        body.DisplayName = userDisplayName;
        body.Permissions = follower.hasTrendPermission() ? 1 : 0;
        body.AlertSettings = new FollowerAlertSettings();
        // The follower carries no delay for the urgent low alert, so 0 minutes is sent for it.
        body.AlertSettings.FixedLowAlert = new FollowerAlertSettings.FollowerAlert(follower.isUrgentLowEnabled(), follower.getUrgentLowThreshold(), 0);
        body.AlertSettings.LowAlert = new FollowerAlertSettings.FollowerAlert(follower.isLowEnabled(), follower.getLowThreshold(), follower.getLowDelay());
        body.AlertSettings.HighAlert = new FollowerAlertSettings.FollowerAlert(follower.isHighEnabled(), follower.getHighThreshold(), follower.getHighDelay());
        // Only the enabled flag and the delay come from the follower here; 0 fills the threshold
        // slot.
        body.AlertSettings.NoDataAlert = new FollowerAlertSettings.FollowerAlert(follower.isNoDataEnabled(), 0, follower.getNoDataDelay());
        return body;
    }
}
