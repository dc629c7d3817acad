/*
 * Checks the entered name and e-mail on the UI thread, copies the form into the shared
 * FollowerInvitationData singleton, then hides the form behind a progress message and starts a
 * thread running sendInvitation. That method reads the singleton back, checks the name against
 * existing followers, adds the follower and reloads the list from the server. On success it clears
 * the singleton, confirms and finishes. On a refusal or a caught server exception, it shows a
 * toast and restores the form. onCreate must have found the two views before any click uses them.
 */
package com.fendaria.cgm.activities.share;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import com.fendaria.cgm.activities.AccountEditActivity;
import com.fendaria.cgm.activities.ActivitiesConnections;
import com.fendaria.cgm.activities.ProgressBarCircularIndeterminate;
import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.activities.ToastHelper;
import com.fendaria.cgm.appcompatability.webservice_exceptions.ServerUnreachableWSException;
import com.fendaria.cgm.appcompatability.webservice_exceptions.ServiceUnavailableWSException;
import com.fendaria.cgm.appcompatability.webservice_exceptions.UnknownWSException;
import com.fendaria.cgm.share.ShareService;

/**
 * Invites a new follower: name, e-mail address, trend graph access and the alerts the follower
 * gets, gathered in FollowerInvitationData (alert limits and delays keep its defaults). Sending
 * runs on a worker thread; the screen closes once the invitation is out.
 */
public class InviteFollowerActivity extends Activity
{
    /**
     * Read while the activity object is being constructed, so the connections singleton must
     * already be set up by then.
     */
    private final ShareService m_shareService = ActivitiesConnections.instance().getShareComponent();
    /**
     * Assigned in onCreate. It is changed only on the UI thread, including from the worker thread
     * through runOnUiThread.
     */
    View m_foreground;
    ProgressBarCircularIndeterminate m_progressBar;

    private boolean isChecked(int switchId)
    {
        return ((Switch) findViewById(switchId)).isChecked();
    }

    public void onClickSendInvitation(View view)
    {
        // Both fields are trimmed, so a name of spaces only counts as missing and surrounding
        // spaces never reach the server.
        String name = ((EditText) findViewById(R.id.invite_follower_name)).getText().toString().trim();
        String email = ((EditText) findViewById(R.id.invite_follower_email)).getText().toString().trim();
        if (name.isEmpty())
        {
            new ToastHelper(this).showRedXToast(R.string.invite_follower_name_missing);
            return;
        }
        if (AccountEditActivity.isInvalidEmail(email))
        {
            new ToastHelper(this).showRedXToast(R.string.account_edit_invalid_email);
            return;
        }

        // The singleton is cleared only after a successful send, so an earlier failed attempt
        // leaves it filled. These setters overwrite the fields the form controls.
        FollowerInvitationData data = FollowerInvitationData.getInstance();
        data.setName(name);
        data.setEmailAddress(email);
        data.setTrendGraphAccess(isChecked(R.id.invite_trend_graph_access));
        data.setAlertEnabled(AlertType.UrgentLow, isChecked(R.id.invite_alert_urgent_low));
        data.setAlertEnabled(AlertType.Low, isChecked(R.id.invite_alert_low));
        data.setAlertEnabled(AlertType.High, isChecked(R.id.invite_alert_high));
        data.setAlertEnabled(AlertType.NoData, isChecked(R.id.invite_alert_no_data));

        // With the form GONE, its send button cannot be tapped again while the thread runs.
        m_foreground.setVisibility(View.GONE);
        m_progressBar.setProgressText(R.string.invite_follower_sending);
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                sendInvitation();
            }
        }).start();
    }

    /**
     * Worker thread. A follower of the same name is refused, as a rename would be.
     */
    final void sendInvitation()
    {
        ToastHelper toastHelper = new ToastHelper(this);
        FollowerInvitationData data = FollowerInvitationData.getInstance();
        try
        {
            // A name match goes to the server before anything is added. A match shows the refusal
            // and falls through to restoring the form.
            if (m_shareService.doesFollowerExistByName(data.getName()))
            {
                toastHelper.showRedXToast(R.string.toast_follower_already_exists);
            }
            else
            {
                m_shareService.addFollower(data.createFollower());
                // Either call here can throw a caught exception. If addFollower has already
                // succeeded and the reload then fails, the error path still runs: the singleton
                // stays filled and the form comes back.
                m_shareService.listFollowersFromServer();
                FollowerInvitationData.clearInstance();
                toastHelper.showGreenCheckToast(R.string.invite_follower_sent);
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        finish();
                    }
                });
                // Returning skips the form restore below, which only the refusal and error paths
                // reach.
                return;
            }
        }
        catch (ServerUnreachableWSException e)
        {
            // An unreachable server maps to the no-internet message, while the two server-side
            // exceptions share one message.
            toastHelper.showRedXToast(R.string.toast_no_internet);
        }
        catch (ServiceUnavailableWSException | UnknownWSException e)
        {
            toastHelper.showRedXToast(R.string.toast_server_error);
        }

        // View changes must run on the UI thread, hence the post from this worker thread.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                m_progressBar.clearProgressText();
                m_foreground.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_invite_follower);
        m_foreground = findViewById(R.id.foreground);
        m_progressBar = (ProgressBarCircularIndeterminate) findViewById(R.id.progressBar);
    }
}
