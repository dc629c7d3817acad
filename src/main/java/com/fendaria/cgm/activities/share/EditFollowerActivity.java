/*
 * Shows one follower of the share service, chosen by the "subscriptionID" intent extra, and edits
 * its name, sharing state, trend graph permission and notification settings. Most changes go to
 * the server through ShareService on a new thread. After a successful change, refreshFollowerInfo
 * fetches the server's follower list, looks this follower up again by subscription ID and rebuilds
 * every view through refreshUI on the UI thread. m_follower is the state all setup methods read,
 * and it is replaced on each refresh. Known server failures show a red toast instead of being
 * rethrown, and the screen keeps or restores its previous values.
 */
package com.fendaria.cgm.activities.share;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toolbar;

import com.fendaria.cgm.activities.ActivitiesConnections;
import com.fendaria.cgm.activities.DexDialogBuilder;
import com.fendaria.cgm.activities.ProgressBarCircularIndeterminate;
import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.activities.ToastHelper;
import com.fendaria.cgm.activities.controls.DexFollowerSettingsList;
import com.fendaria.cgm.activities.controls.DexListEditTextView;
import com.fendaria.cgm.appcompatability.webservice_exceptions.ServerUnreachableWSException;
import com.fendaria.cgm.appcompatability.webservice_exceptions.ServiceUnavailableWSException;
import com.fendaria.cgm.appcompatability.webservice_exceptions.UnknownWSException;
import com.fendaria.cgm.logging.AppLog;
import com.fendaria.cgm.model.Follower;
import com.fendaria.cgm.model.enums.FollowerState;
import com.fendaria.cgm.share.ShareService;
import com.fendaria.cgm.share.webservice_exceptions.ContactAlreadyDeletedWSException;
import com.fendaria.cgm.share.webservice_exceptions.SubscriptionNotPausableStateWSException;
import com.fendaria.cgm.share.webservice_exceptions.SubscriptionNotPausedWSException;

import java.util.FormatFlagsConversionMismatchException;
import java.util.UUID;

public class EditFollowerActivity extends Activity
{
    /**
     * Taken from the shared ActivitiesConnections instance when the activity object is
     * constructed, before onCreate runs.
     */
    private ShareService m_shareService = ActivitiesConnections.instance().getShareComponent();
    /**
     * Replaced by readFollowerFromDatabase on each refresh; listeners read it when they run, so
     * they see the latest follower rather than the one present when they were set.
     */
    Follower m_follower;
    /**
     * The R.id.foreground form, hidden while a server call runs and shown again afterwards.
     */
    LinearLayout linearLayout;
    /**
     * Shows progress text while the form is hidden; clearProgressText ends it.
     */
    ProgressBarCircularIndeterminate progressBar;

    /**
     * Linear search of the local follower list by subscription ID; returns null when nothing
     * matches, including when the list is empty.
     */
    private Follower getFollower(UUID subscriptionID)
    {
        for (Follower follower : m_shareService.listFollowers())
        {
            if (follower.getSubscriptionID().equals(subscriptionID))
            {
                return follower;
            }
        }
        return null;
    }

    private void readFollowerFromDatabase(UUID subscriptionID)
    {
        m_follower = getFollower(subscriptionID);
        // Fails fast rather than leaving m_follower null for the setup methods, which all
        // dereference it.
        if( m_follower == null )
        {
            throw new IllegalArgumentException("Developer error: " + getClass().getSimpleName() +
                    " was given a subscriptionID (" + subscriptionID.toString() +
                    ") that was not present in the database's list of Followers. ");
        }
    }

    /**
     * Fetches the server's follower list, then looks this follower up again by its subscription ID
     * and rebuilds the views. If the follower is no longer found, the IllegalArgumentException
     * from readFollowerFromDatabase is not caught by any caller in this class.
     */
    private void refreshFollowerInfo() throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException
    {
        m_shareService.listFollowersFromServer();
        readFollowerFromDatabase(m_follower.getSubscriptionID());
        refreshUI();
    }

    private void refreshUI()
    {
        // Posted to the UI thread because refreshes start on worker threads; when called from
        // onCreate, which is already on the UI thread, runOnUiThread runs the setup at once.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                setupToolbar();
                setupSharingToggleButton();
                setupSubText();
                setupNicknameField();
                setupSettingsList();
                setupTrendGraphSwitch();
            }
        });
    }

    /**
     * Runs from the remove confirmation on a worker thread. On success the activity finishes on
     * the UI thread, because the follower it shows is gone; each known server failure shows its
     * own red toast and leaves the screen open.
     */
    final void removeFollower()
    {
        ToastHelper toastHelper = new ToastHelper(this);
        try
        {
            m_shareService.removeFollower(m_follower.getContactID());
            toastHelper.showGreenCheckToast(R.string.toast_removing_follower);
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    finish();
                }
            });
        }
        catch (ServerUnreachableWSException e)
        {
            toastHelper.showRedXToast(R.string.toast_no_internet);
        }
        catch (UnknownWSException | ServiceUnavailableWSException e)
        {
            toastHelper.showRedXToast(R.string.toast_server_error);
        }
        catch (ContactAlreadyDeletedWSException e)
        {
            toastHelper.showRedXToast(R.string.toast_follower_already_removed);
        }
    }

    /**
     * Returns true only when the name is not reported as taken, the server accepts it and the
     * refresh finishes; the nickname field reverts its text on false. The form is hidden with
     * progress text while this runs.
     */
    final boolean saveNicknameOnServer(String newNickname)
    {
        boolean successful = false;
        runOnUiThread( new Runnable()
        {
            @Override
            public void run() {
                linearLayout.setVisibility(View.GONE);
                progressBar.setProgressText(R.string.updating_follower);
            }
        } );
        ToastHelper toastHelper = new ToastHelper(this);
        try
        {
            // A name reported as existing is rejected before any update is sent, so the method
            // returns false.
            if( m_shareService.doesFollowerExistByName(newNickname) )
            {
                toastHelper.showRedXToast( R.string.toast_follower_already_exists );
            }
            else {
                m_shareService.updateFollowerName( m_follower.getContactID(), newNickname );
                // The refresh replaces m_follower, so a later revert in the nickname field uses
                // the new name.
                refreshFollowerInfo();
                toastHelper.showGreenCheckToast( R.string.toast_updating_follower );
                successful = true;
            }
        }
        catch (ServerUnreachableWSException e)
        {
            toastHelper.showRedXToast(R.string.toast_no_internet);
        }
        catch (ServiceUnavailableWSException | UnknownWSException e)
        {
            toastHelper.showRedXToast( R.string.toast_server_error );
        }
        // Reached on success, on a taken name and on each caught failure, so in those cases the
        // form never stays hidden.
        runOnUiThread( new Runnable()
        {
            @Override
            public void run() {
                linearLayout.setVisibility(View.VISIBLE);
                progressBar.clearProgressText();
            }
        } );
        return successful;
    }

    /**
     * Called on a new thread by the trend graph switch listener with the switch's new state. On
     * success the refresh rebuilds the switch from the fetched follower, and the return skips the
     * restore step below.
     */
    final void saveTrendGraphAccess(boolean newSwitchState)
    {
        ToastHelper helper = new ToastHelper(this);
        try
        {
            m_shareService.updateFollowerTrendGraphPermission(m_follower.getSubscriptionID(), newSwitchState);
            refreshFollowerInfo();
            helper.showGreenCheckToast(R.string.toast_updating_follower);
            return;
        }
        catch (ServerUnreachableWSException e)
        {
            helper.showRedXToast(R.string.toast_no_internet);
        }
        catch (UnknownWSException | ServiceUnavailableWSException e)
        {
            helper.showRedXToast(R.string.toast_server_error);
        }
        // Only reached when the update failed; the switch goes back to the stored permission
        runOnUiThread( new Runnable() {
            @Override
            public void run()
            {
                setupTrendGraphSwitch();
                progressBar.clearProgressText();
                // R.id.foreground is the same view held in linearLayout.
                findViewById(R.id.foreground).setVisibility(View.VISIBLE);
            }
        } );
    }

    final void setupNicknameField()
    {
        final DexListEditTextView nicknameTextView = (DexListEditTextView)findViewById(R.id.nickname_edit_text);
        nicknameTextView.setText( m_follower.getName() );
        // The callback's return value tells the field whether to keep the entry; each false path
        // first reverts the text to the follower's current name.
        nicknameTextView.setOnSave(new DexListEditTextView.IOnSave()
        {
            @Override
            public boolean onSave(String stringEntered)
            {
                // Surrounding spaces are dropped, so "  Coach " saves as "Coach" and an entry of
                // only spaces counts as empty.
                final String newName = stringEntered.trim();
                if( newName.isEmpty() )
                {
                    nicknameTextView.revertToText(m_follower.getName());
                    return false;
                }
                else
                {
                    if( saveNicknameOnServer(newName) )
                    {
                        return true;
                    }
                    else
                    {
                        nicknameTextView.revertToText(m_follower.getName());
                        return false;
                    }
                }
            }
        });
    }

    final void setupSettingsList()
    {
        DexFollowerSettingsList settingsList = (DexFollowerSettingsList)findViewById(R.id.follower_settings_list);
        settingsList.setFollower(m_follower);
        // The list's own trend access view is hidden; this screen edits that permission through
        // the switch built in setupTrendGraphSwitch.
        settingsList.setTrendAccessViewVisible(false);
    }

    final void setupSharingToggleButton()
    {
        Button pauseButton = (Button)findViewById(R.id.toggle_sharing_button);
        // Only Active and PausedByPublisher can be toggled, so every other state hides the button;
        // each text matches the confirm button onClickToggleSharing uses for that state.
        switch (m_follower.getState())
        {
            case Active:
                pauseButton.setText(R.string.share_screen_text_64);
                pauseButton.setVisibility(View.VISIBLE);
                break;
            case PausedByPublisher:
                pauseButton.setText(R.string.share_screen_text_65);
                pauseButton.setVisibility(View.VISIBLE);
                break;
            default:
                pauseButton.setVisibility(View.GONE);
                break;
        }
    }

    final void setupSubText()
    {
        TextView textView = (TextView)findViewById(R.id.follower_email);
        textView.setText( m_follower.getEmail() );
        // The follower's name is formatted into both resource strings, so after a rename and
        // refresh both texts show the new name.
        final String trendgraphText = String.format( getString(R.string.share_screen_text_71), m_follower.getName() );
        textView = (TextView)findViewById(R.id.trend_graph_denial);
        textView.setText(trendgraphText);

        final String notificationSettingsDescriptionText = String.format(getString(R.string.share_screen_text_72), m_follower.getName());

        textView = (TextView)findViewById( R.id.follower_controls_notification_settings );
        textView.setText( notificationSettingsDescriptionText );
    }

    final void setupToolbar()
    {
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        myToolbar.setTitle(m_follower.getName());
        // Navigation only finishes the activity; nothing is saved here.
        myToolbar.setNavigationOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
    }

    /**
     * Runs on every refresh; both setOnCheckedChangeListener and setOnClickListener replace the
     * previous handler, so repeated calls don't stack listeners.
     */
    final void setupTrendGraphSwitch()
    {
        Switch trendGraphSwitch = (Switch)findViewById(R.id.trend_graph_access_switch);
        // Showing the stored permission is no change to save.
        trendGraphSwitch.setOnCheckedChangeListener(null);
        trendGraphSwitch.setChecked(m_follower.hasTrendPermission());
        trendGraphSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked)
            {
                // The server call stays off the UI thread, as in showConfirmationPrompt.
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // isChecked is final so the new thread can read it.
                        saveTrendGraphAccess(isChecked);
                    }
                }).start();
            }
        });

        findViewById(R.id.allow_trend_view_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // setChecked fires the switch's listener, which saves the new state.
                Switch theSwitch = (Switch) findViewById(R.id.trend_graph_access_switch);
                boolean newSwitchState = !theSwitch.isChecked();
                theSwitch.setChecked(newSwitchState);
            }
        });
    }

    /**
     * Cancel does nothing. Confirm hides the form, shows progress text and runs the action on a
     * new thread, so the network call stays off the UI thread. When the action is done the form
     * is shown again; the action posts its other view changes.
     */
    private void showConfirmationPrompt(String contentText, int positiveButtonText, final Runnable runnable)
    {
        DexDialogBuilder builder = new DexDialogBuilder(this);
        builder.setCancelable(true);
        builder.setContentText(contentText);
        builder.setNegativeButton(R.string.button_text_cancel, null );
        builder.setPositiveButton(positiveButtonText, new View.OnClickListener(){
                    @Override
                    public void onClick(View view)
                    {
                        linearLayout.setVisibility(View.GONE);
                        progressBar.setProgressText( R.string.toast_updating_follower);
                        new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // removeFollower and toggleFollowerSharing, the two actions passed
                                // in here, catch their known server exceptions, so after them this
                                // restore step still runs.
                                runnable.run();
                                runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        linearLayout.setVisibility(View.VISIBLE);
                                        progressBar.clearProgressText();
                                    }
                                });
                            }
                        }).start();
                    }
                })
                .setLoggingText( getString(R.string.toast_updating_follower) )
                .show();
    }

    /**
     * Runs on the confirmation's worker thread and reads the state again: Active pauses,
     * PausedByPublisher resumes, any other state only logs an error. On failure no refresh
     * happens, so the button keeps its old text.
     */
    final void toggleFollowerSharing()
    {
        ToastHelper helper = new ToastHelper(this);
        try
        {
            if(m_follower.getState() == FollowerState.Active)
            {
                m_shareService.pauseFollower(m_follower.getSubscriptionID());
                refreshFollowerInfo();
                helper.showGreenCheckToast(R.string.toast_stopping_sharing);
            }
            else if(m_follower.getState() == FollowerState.PausedByPublisher)
            {
                m_shareService.resumeFollower(m_follower.getSubscriptionID());
                refreshFollowerInfo();
                helper.showGreenCheckToast(R.string.toast_starting_sharing);
            }
            else
            {
                AppLog.e( "SHARE", "Developer Error: Toggle Sharing button was visible even though we were not in a toggleable state. The state was: " + m_follower.getState().name() );
            }
        }
        catch (ServerUnreachableWSException e)
        {
            helper.showRedXToast(R.string.toast_no_internet);
        }
        catch (UnknownWSException | ServiceUnavailableWSException e)
        {
            helper.showRedXToast(R.string.toast_server_error);
        }
        catch( SubscriptionNotPausableStateWSException e)
        {
            helper.showRedXToast(R.string.toast_stop_sharing_error);
        }
        catch( SubscriptionNotPausedWSException e )
        {
            helper.showRedXToast(R.string.toast_start_sharing_error);
        }
    }

    /**
     * Formats the follower's name into the question and asks for confirmation before
     * removeFollower runs.
     */
    public void onClickRemoveFollower(View view)
    {
        String contentText = null;
        try
        {
           contentText = String.format( getString(R.string.dex_share_remove_question), m_follower.getName() );
            showConfirmationPrompt(contentText, R.string.share_screen_text_66, new Runnable()
            {
                @Override
                public void run()
                {
                    removeFollower();
                }
            });
        }
        catch(FormatFlagsConversionMismatchException e)
        {
            // If formatting throws this exception no dialog appears; a debug log entry records the
            // name and the message.
            String tag = EditFollowerActivity.class.getCanonicalName();
            AppLog.d(tag, "Failure from follower name: " + m_follower.getName() + " " + e.getMessage());
        }
    }

    /**
     * States other than Active and PausedByPublisher do nothing, as setupSharingToggleButton hides
     * the button for them.
     */
    public void onClickToggleSharing(View view)
    {
        if(m_follower.getState() == FollowerState.Active)
        {
            final int buttonText =  R.string.share_screen_text_64;
            final String contentText = String.format( getString(R.string.dex_share_pause_question), m_follower.getName() );
            showConfirmationPrompt(contentText, buttonText, new Runnable(){
                @Override
                public void run()
                {
                    toggleFollowerSharing();
                }
            });
        }
        else if(m_follower.getState() == FollowerState.PausedByPublisher)
        {
            final int buttonText = R.string.share_screen_text_65;
            final String contentText  = String.format( getString(R.string.dex_share_resume_question), m_follower.getName() );
            showConfirmationPrompt(contentText, buttonText, new Runnable()
            {
                @Override
                public void run()
                {
                    toggleFollowerSharing();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_edit_follower);
        // The extra must be a UUID string: UUID.fromString throws IllegalArgumentException for a
        // malformed value and NullPointerException when the extra is missing.
        String id = getIntent().getStringExtra("subscriptionID");
        readFollowerFromDatabase( UUID.fromString(id) );
        // The setup runs at once here, on the UI thread, and none of the setup methods reads the
        // two fields assigned below.
        refreshUI();

        linearLayout = (LinearLayout)findViewById(R.id.foreground);
        progressBar = (ProgressBarCircularIndeterminate)findViewById(R.id.progressBar);
    }
}
