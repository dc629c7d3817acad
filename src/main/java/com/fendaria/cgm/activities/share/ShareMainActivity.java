/*
 * Shows the share screen and keeps it in step with the share service. onResume shows the stored
 * switch state, the doze warning and the stored followers, then starts a worker thread that reads
 * the followers from the server and hands them to showFollowers on the UI thread. Toggling the
 * switch starts another worker thread running saveSharingEnabled; on failure it puts the switch
 * back through showSharingEnabled. showSharingEnabled unhooks the listener while it sets the
 * switch, so the set does not start another save. A tapped row opens EditFollowerActivity with
 * that follower's subscription ID.
 */
package com.fendaria.cgm.activities.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.fendaria.cgm.activities.ActivitiesConnections;
import com.fendaria.cgm.activities.DexListSwitchView;
import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.activities.TheApplicationContext;
import com.fendaria.cgm.activities.ToastHelper;
import com.fendaria.cgm.appcompatability.webservice_exceptions.ServerUnreachableWSException;
import com.fendaria.cgm.appcompatability.webservice_exceptions.ServiceUnavailableWSException;
import com.fendaria.cgm.appcompatability.webservice_exceptions.UnknownWSException;
import com.fendaria.cgm.model.Follower;
import com.fendaria.cgm.share.ShareService;

import java.util.List;

/**
 * The share screen: sharing on or off, the followers as the share server lists them (a tap edits
 * one), and the way to invite a new one. Server calls run on worker threads; the stored list is
 * shown until the server's arrives.
 */
public class ShareMainActivity extends Activity
{
    /**
     * Fetched when the activity object is built, before onCreate, and used from both the UI thread
     * and the worker threads.
     */
    private final ShareService m_shareService = ActivitiesConnections.instance().getShareComponent();
    private DexListSwitchView m_sharingSwitch;
    /**
     * Both are set in onCreate; onResume, which always follows it, relies on them.
     */
    private FollowerListAdapter m_followerAdapter;

    /**
     * Kept in a field so showSharingEnabled can detach and reattach this same instance.
     */
    private final CompoundButton.OnCheckedChangeListener m_sharingSwitchListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked)
        {
            // The server call blocks, so it runs on a fresh thread rather than the UI thread.
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    saveSharingEnabled(isChecked);
                }
            }).start();
        }
    };

    /**
     * True while the system's battery optimization (doze) applies to the app, which can hold
     * back the uploads that sharing needs.
     */
    public static boolean isDozeEnabled()
    {
        // isIgnoringBatteryOptimizations exists only from API 23 (M), and below that level this
        // returns false without asking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            return false;
        }
        Context context = TheApplicationContext.getApplicationContext();
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Negated because the platform answers whether the app is exempt from battery
        // optimization; the warning shows when it is not exempt.
        return !powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    public void onClickInviteFollower(View view)
    {
        // The invitation data is cleared before the invite screen opens.
        FollowerInvitationData.clearInstance();
        startActivity(new Intent(this, InviteFollowerActivity.class));
    }

    /**
     * Worker thread. A failure puts the switch back.
     */
    final void saveSharingEnabled(boolean enabled)
    {
        ToastHelper toastHelper = new ToastHelper(this);
        try
        {
            m_shareService.setSharingEnabled(enabled);
            toastHelper.showGreenCheckToast(enabled ? R.string.toast_starting_sharing : R.string.toast_stopping_sharing);
            // Success returns here, so the switch keeps the position the user gave it.
            return;
        }
        catch (ServerUnreachableWSException e)
        {
            // With no connection the user sees the no-internet message. Any other server failure
            // gets a message that depends on whether sharing was being turned on or off.
            toastHelper.showRedXToast(R.string.toast_no_internet);
        }
        catch (ServiceUnavailableWSException | UnknownWSException e)
        {
            toastHelper.showRedXToast(enabled ? R.string.toast_start_sharing_error : R.string.toast_stop_sharing_error);
        }

        // Reached only after a caught failure. The switch is a view, so it is reset on the UI
        // thread from the service's state.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                showSharingEnabled();
            }
        });
    }

    /**
     * Worker thread.
     */
    final void readFollowersFromServer()
    {
        try
        {
            // A blocking server call, so this runs only on a worker thread.
            final List<Follower> followers = m_shareService.listFollowersFromServer();
            // Only the UI thread touches the adapter, so the list is handed to it there.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    showFollowers(followers);
                }
            });
        }
        catch (ServerUnreachableWSException e)
        {
            // On failure the stored list shown by onResume stays on screen.
            new ToastHelper(this).showRedXToast(R.string.toast_no_internet);
        }
        catch (ServiceUnavailableWSException | UnknownWSException e)
        {
            new ToastHelper(this).showRedXToast(R.string.toast_server_error);
        }
    }

    final void showFollowers(List<Follower> followers)
    {
        // Replaces the rows instead of appending to them. An empty list brings up the
        // share_no_followers view that onCreate set as the list's empty view.
        m_followerAdapter.clear();
        m_followerAdapter.addAll(followers);
    }

    /**
     * Sets the switch without saving it again.
     */
    final void showSharingEnabled()
    {
        // Without removing the listener, setSwitchChecked would fire it and save the value just
        // read back to the server.
        m_sharingSwitch.setSwitchCallback(null);
        m_sharingSwitch.setSwitchChecked(m_shareService.isShareEnabled());
        m_sharingSwitch.setSwitchCallback(m_sharingSwitchListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_main);

        m_sharingSwitch = (DexListSwitchView) findViewById(R.id.share_enabled_switch);
        m_followerAdapter = new FollowerListAdapter(this);
        ListView followerList = (ListView) findViewById(R.id.share_followers_list);
        followerList.setEmptyView(findViewById(R.id.share_no_followers));
        followerList.setAdapter(m_followerAdapter);
        followerList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent intent = new Intent(ShareMainActivity.this, EditFollowerActivity.class);
                // getItem(position) picks the tapped follower, and its ID travels as a string.
                intent.putExtra("subscriptionID", m_followerAdapter.getItem(position).getSubscriptionID().toString());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Refreshing here rather than in onCreate means a return from the edit or invite screen
        // shows current data.
        showSharingEnabled();
        findViewById(R.id.share_doze_warning).setVisibility(isDozeEnabled() ? View.VISIBLE : View.GONE);
        // The stored list shows at once, and the server's list replaces it when it arrives.
        showFollowers(m_shareService.listFollowers());

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                readFollowersFromServer();
            }
        }).start();
    }

    /**
     * A follower's row: the name over the state of the subscription.
     */
    static class FollowerListAdapter extends ArrayAdapter<Follower>
    {
        FollowerListAdapter(Context context)
        {
            // simple_list_item_2 has text1 and text2. The base getView fills text1 from the item's
            // toString, and getView then overwrites it with the name.
            super(context, android.R.layout.simple_list_item_2, android.R.id.text1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View row = super.getView(position, convertView, parent);
            Follower follower = getItem(position);
            ((TextView) row.findViewById(android.R.id.text1)).setText(follower.getName());

            int stateText;
            // Active, PausedByPublisher and Invited each get their own text; every other state
            // shows the "unknown" string.
            switch (follower.getState())
            {
                case Active:
                    stateText = R.string.share_follower_state_active;
                    break;
                case PausedByPublisher:
                    stateText = R.string.share_follower_state_paused;
                    break;
                case Invited:
                    stateText = R.string.share_follower_state_invited;
                    break;
                default:
                    stateText = R.string.share_follower_state_unknown;
                    break;
            }
            ((TextView) row.findViewById(android.R.id.text2)).setText(stateText);
            return row;
        }
    }
}
