/*
 * Runs the share screens of LocalServerApplication against its local share server. It checks both
 * the toasts and screens the user sees and, through followersOnServer() and shareServer(), what
 * the server holds afterwards. Each test starts logged in. Every user step that reaches the server
 * goes through act(), so its background work, toasts and UI updates are finished before the next
 * assertion. Failures are forced by changing or stopping the server behind a screen's back.
 */
package com.fendaria.cgm.activities.share;

import static com.fendaria.cgm.activities.ScreenTesting.act;
import static com.fendaria.cgm.activities.ScreenTesting.editRow;
import static com.fendaria.cgm.activities.ScreenTesting.login;
import static com.fendaria.cgm.activities.ScreenTesting.open;
import static com.fendaria.cgm.activities.ScreenTesting.openNext;
import static com.fendaria.cgm.activities.ScreenTesting.settings;
import static com.fendaria.cgm.activities.ScreenTesting.shareServer;
import static com.fendaria.cgm.activities.ScreenTesting.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.fendaria.cgm.activities.ActivitiesConnections;
import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.activities.ScreenTesting;
import com.fendaria.cgm.model.Follower;
import com.fendaria.cgm.model.enums.FollowerState;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The share screens on the real application against its local share server: the tutorial, the
 * followers list, inviting and editing a follower.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.fendaria.cgm.LocalServerApplication.class)
public class ShareScreensTest
{
    /**
     * ScreenTesting.setUp() comes first so that the AsyncTask executor and the FileProvider cache
     * are reset before login() and before any screen starts work.
     */
    @Before
    public void setUp() throws Throwable
    {
        ScreenTesting.setUp();
        login();
    }

    /**
     * Asks the server directly, not the screens, so the result shows what an action has really
     * stored.
     */
    private static List<Follower> followersOnServer() throws Throwable
    {
        return ActivitiesConnections.instance().getShareComponent().listFollowersFromServer();
    }

    /**
     * Fills both fields and sends inside act(), so the toast and any finish() have happened when
     * send returns.
     */
    private static void send(InviteFollowerActivity invite, String name, String email) throws Throwable
    {
        ((EditText) invite.findViewById(R.id.invite_follower_name)).setText(name);
        ((EditText) invite.findViewById(R.id.invite_follower_email)).setText(email);
        act(() -> invite.onClickSendInvitation(null));
    }

    /** Opens the confirmation prompt and confirms it. */
    private static void confirm(Runnable prompt) throws Throwable
    {
        // Prompt and confirmation run in one act(), so the work the positive button starts is also
        // finished when confirm returns.
        act(() ->
        {
            prompt.run();
            ShadowDialog.getLatestDialog().findViewById(R.id.actualPositive).performClick();
        });
    }

    @Test
    public void aFollowerIsInvitedListedFromTheServerPausedRestrictedRenamedAndRemoved() throws Throwable
    {
        // Finishing the tutorial stores the completed flag and starts ShareMainActivity. A
        // tutorial opened again afterwards finishes at once.
        RemoteMonitoringTutorialActivity tutorial = open(RemoteMonitoringTutorialActivity.class, null);
        tutorial.onClickFinishTutorial(null);
        assertTrue(settings().hasCompletedShareTutorial());
        ShareMainActivity main = openNext(tutorial, ShareMainActivity.class);
        assertTrue(open(RemoteMonitoringTutorialActivity.class, null).isFinishing());

        main.onClickInviteFollower(null);
        InviteFollowerActivity invite = openNext(main, InviteFollowerActivity.class);
        ((Switch) invite.findViewById(R.id.invite_alert_high)).setChecked(true);
        // Only the high alert is switched on by the test, yet the server is expected to hold high,
        // urgent low and trend access on and low off.
        send(invite, "Sam", "sam@example.com");
        assertEquals("Invitation sent", toast());
        assertTrue(invite.isFinishing());
        // get(0) is the invited follower because no one else is on the server.
        Follower sam = followersOnServer().get(0);
        assertEquals("sam@example.com", sam.getEmail());
        assertTrue(sam.isHighEnabled() && sam.isUrgentLowEnabled() && !sam.isLowEnabled() && sam.hasTrendPermission());

        // The list is the server's: a name changed there shows.
        shareServer().UpdateContactName(sam.getContactID(), "Samuel");
        // A newly opened ShareMainActivity reads the list, so the rename made on the server shows
        // as Samuel with the Sharing status.
        main = open(ShareMainActivity.class, null);
        ListView list = (ListView) main.findViewById(R.id.share_followers_list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Samuel", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("Sharing", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
        list.performItemClick(row, 0, 0);
        EditFollowerActivity editor = openNext(main, EditFollowerActivity.class);

        // Pausing needs confirmation. Afterwards the server state is PausedByPublisher, the button
        // offers Resume Sharing and the foreground stays visible.
        confirm(() -> editor.findViewById(R.id.toggle_sharing_button).performClick());
        assertEquals("Sharing paused", toast());
        assertEquals(FollowerState.PausedByPublisher, followersOnServer().get(0).getState());
        assertEquals("Resume Sharing", ((Button) editor.findViewById(R.id.toggle_sharing_button)).getText().toString());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.foreground).getVisibility());

        // One click on the row turns off trend access on the server, which was on since the
        // invitation.
        act(() -> editor.findViewById(R.id.allow_trend_view_row).performClick());
        assertFalse(followersOnServer().get(0).hasTrendPermission());

        // editRow clicks edit, types and clicks again, which saves the nickname to the server.
        editRow(editor.findViewById(R.id.nickname_edit_text), "Sammy");
        assertEquals("Sammy", followersOnServer().get(0).getName());

        // After the removal is confirmed, the editor finishes and the server list is empty.
        confirm(() -> editor.onClickRemoveFollower(null));
        assertEquals("Follower removed", toast());
        assertTrue(editor.isFinishing());
        assertTrue(followersOnServer().isEmpty());
    }

    @Test
    public void anInvitationWithoutANameOrWithABadAddressOrATakenNameIsRefused() throws Throwable
    {
        // Each refused send shows a toast and leaves the server without followers. A name of only
        // a space is treated as no name, and sam@example as an invalid address.
        InviteFollowerActivity invite = open(InviteFollowerActivity.class, null);
        send(invite, " ", "sam@example.com");
        assertEquals("Enter the follower's name.", toast());
        send(invite, "Sam", "sam@example");
        assertEquals("The e-mail address is not valid.", toast());
        assertTrue(followersOnServer().isEmpty());

        // The first Sam goes through. A second screen sending the same name with another address
        // is refused and stays open, so the server keeps one follower.
        send(invite, "Sam", "sam@example.com");
        InviteFollowerActivity again = open(InviteFollowerActivity.class, null);
        send(again, "Sam", "other@example.com");
        assertEquals("A follower with this name already exists.", toast());
        assertFalse(again.isFinishing());
        assertEquals(View.VISIBLE, again.findViewById(R.id.foreground).getVisibility());
        assertEquals(1, followersOnServer().size());
    }

    @Test
    public void aRenameToATakenNameOrAFailedTrendChangeIsUndoneAndRemovingARemovedFollowerKeepsTheScreen() throws Throwable
    {
        send(open(InviteFollowerActivity.class, null), "Sam", "sam@example.com");
        send(open(InviteFollowerActivity.class, null), "Kim", "kim@example.com");
        // The order of the server's list is not relied on, so Sam is picked by name.
        Follower sam = followersOnServer().get(0).getName().equals("Sam") ? followersOnServer().get(0) : followersOnServer().get(1);
        // The editor is opened straight from an intent carrying the subscription ID as a string.
        EditFollowerActivity editor = open(EditFollowerActivity.class, new Intent().putExtra("subscriptionID", sam.getSubscriptionID().toString()));
        // Renaming to Kim's name is refused, and the edit field goes back to Sam.
        editRow(editor.findViewById(R.id.nickname_edit_text), "Kim");
        assertEquals("A follower with this name already exists.", toast());
        assertEquals("Sam", ((EditText) editor.findViewById(R.id.nickname_edit_text).findViewById(R.id.dex_list_edit_text)).getText().toString());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.foreground).getVisibility());

        // Sam is deleted on the server while the editor still shows him. The confirmed removal
        // then reports this, and the editor stays open with Kim untouched.
        shareServer().DeleteContact(sam.getContactID());
        confirm(() -> editor.onClickRemoveFollower(null));
        assertEquals("This follower was already removed.", toast());
        assertFalse(editor.isFinishing());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.foreground).getVisibility());
        assertEquals("Kim", followersOnServer().get(0).getName());

        // With the server gone, the trend switch goes back to the state the server holds.
        com.fendaria.cgm.LocalServerApplication.s_server.stop();
        // The switch starts checked, since trend access is on from the invitation, so the failed
        // click must leave it checked.
        Switch trend = (Switch) editor.findViewById(R.id.trend_graph_access_switch);
        act(trend::performClick);
        assertEquals("No internet connection", toast());
        assertTrue(trend.isChecked());
    }
}
