/*
 * Runs a set of service notifications whenever the app comes back from the background. It detects
 * this by counting activities that have started but not yet stopped. The lifecycle callbacks
 * arrive on the main thread and only keep that count; the actual work is posted to a background
 * looper thread made in the constructor. The activity that ended the background period is stored
 * so the posted work can leave out the service calls for the login screen, while the
 * foreground-state broadcast is sent in every case.
 */
package com.fendaria.cgm.activities;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import com.fendaria.cgm.bulkdata.BulkDataService;
import com.fendaria.cgm.systemhealth.SystemHealthChecker;
import com.fendaria.cgm.share.ShareService;

public class ForegroundLifecycleCallbacks implements Application.ActivityLifecycleCallbacks
{
    public ForegroundLifecycleCallbacks(ShareService shareService, BulkDataService bulkDataService, SystemHealthChecker systemHealthChecker)
    {
        m_shareService = shareService;
        m_bulkDataService = bulkDataService;
        m_systemHealthChecker = systemHealthChecker;

        // One looper thread serves every foreground transition, so posted runs execute one at a
        // time in the order they were posted.
        m_thread = new HandlerThread("ForegroundProcessingThread");
        m_thread.start();

        m_handler = new Handler(m_thread.getLooper());

        m_actions = new Runnable()
        {
            @Override
            public void run()
            {
                // When the login screen is what brought the app forward, only the broadcast below
                // is sent.
                if (m_foregroundedActivity instanceof LoginActivity == false)
                {
                    m_bulkDataService.initializeCgmSystemReset();
                    m_shareService.onApplicationCameToForeground();
                    m_systemHealthChecker.onAppEnteredForeground();
                }
                
                //publish app state
                BroadcastHelper.sendAppStateIsForegrounded();
            }
        };
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {
    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {
    }

    @Override
    public void onActivityPaused(Activity activity)
    {
    }

    @Override
    public void onActivityResumed(Activity activity)
    {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState)
    {
    }

    @Override
    public void onActivityStarted(Activity activity)
    {
        //if we just woke up from the background, run the actions
        if (m_visibleActivities == 0)
        {
            // Only the 0-to-1 step runs the actions, because the check comes before the increment.
            // Starting A (0→1) runs them; opening B from A (1→2, as Android starts B before
            // stopping A) does not; once both have stopped (0), the next start runs them again.
            m_foregroundedActivity = activity;
            performForegroundActions();
        }
        ++m_visibleActivities;
    }

    @Override
    public void onActivityStopped(Activity activity)
    {
        //if we are simply becoming invisible, record that, but don't run the actions at all
        --m_visibleActivities;
    }

    private void performForegroundActions()
    {
        m_handler.post(m_actions);
    }

    private HandlerThread m_thread;
    private Handler m_handler;
    private Runnable m_actions;
    final ShareService m_shareService;
    final BulkDataService m_bulkDataService;
    final SystemHealthChecker m_systemHealthChecker;
    
    //set by onActivityStarted because any activity that gets started will be visible
    Activity m_foregroundedActivity;

    private int m_visibleActivities = 0;
}
