/*
 * Shows the "what's new" screens as swipeable fragments and records when the user has seen them.
 * shouldShowWhatsNew decides from install times, the stored completed version and the current
 * glucose state whether to show it at all. onCreate shows the first screen, and touches on the
 * scroll view are fed into onTouchEvent, which turns horizontal swipes into animateTransition
 * calls. Moving between screens steps m_screenNum and the dot indicator together; a right-to-left
 * swipe from screen 1, back on screen 1, or the close icon ends in completeWhatsNew, which stores
 * the version and finishes.
 */
package com.fendaria.cgm.activities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.Toolbar;

import com.fendaria.cgm.presentation.model.DexCgmStateInformation;
import com.fendaria.cgm.presentation.model.enums.DexDisplayState;

public class WhatsNewActivity extends FragmentActivity
{
    private final int NUMBER_OF_WHATS_NEW_SCREENS = 1;

    /**
     * Value stored as the completed version; shouldShowWhatsNew only shows the screens while the
     * stored value is below it.
     */
    private static final int WHATS_NEW_INTERNAL_VERSION = 0;

    /**
     * One-based index of the screen on display, kept in step with the dots in m_circleArray.
     */
    private int m_screenNum = 1;
    /**
     * Direction of the last accepted swipe, read by animateTransition and changeFragment.
     */
    private boolean m_rightToLeftSwipe;
    private CircleArray m_circleArray;
    private ScrollView m_scrollView;
    private Toolbar m_toolbar;

    private float m_touchDownX;
    private float m_touchUpX;
    private float m_touchDownY;
    private float m_touchUpY;
    private final int MIN_MOVEMENT_VALUE = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whats_new_fragment_container);

        m_toolbar = (Toolbar)findViewById(R.id.toolbar_whats_new);
        m_toolbar.setNavigationIcon(R.drawable.ic_close);
        m_toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WhatsNewActivity.this.completeWhatsNew();
            }
        });
        m_toolbar.setNavigationContentDescription(R.string.whats_new_close_content_desc);

        m_scrollView = (ScrollView)findViewById(R.id.whats_new_scroll_view);
        m_circleArray = (CircleArray)findViewById(R.id.circleArray);
        m_circleArray.setNumCircles(NUMBER_OF_WHATS_NEW_SCREENS);

        Bundle args = new Bundle();
        args.putInt("LAYOUT", R.layout.fragment_whats_new_important_message);
        args.putString("SCREEN_NAME", "WhatsNewWelcome");

        WhatsNewFragment newFragment = new WhatsNewFragment();
        newFragment.setArguments(args);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        // Enter and exit animations are 0, so the first screen appears without sliding; only the
        // pop animations are set.
        transaction.setCustomAnimations(0, 0, R.anim.slide_in_left, R.anim.slide_out_right);

        transaction.replace(R.id.whatsNewFragmentContainer, newFragment);
        transaction.commit();
	}
	@Override
    protected void onResume()
    {
        super.onResume();
        // The listener returns false so the scroll view still scrolls normally while the same
        // events also drive swipe detection.
        m_scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                WhatsNewActivity.this.onTouchEvent(event);
                return false;
            }
        });
    }
    private static boolean isFreshInstall()
    {
        Context context = TheApplicationContext.getApplicationContext();
        boolean freshInstall = false;

        try
        {
            // Equal first install and last update times mean the app has never been updated. If
            // the package lookup fails, freshInstall stays false and the caller takes the update
            // path.
            if (context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime == context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime)
            {
                freshInstall = true;
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // we don't care
        }

        return freshInstall;
    }
    @SuppressWarnings("unused")
    private static boolean isUpdated()
    {
        Context context = TheApplicationContext.getApplicationContext();
        boolean updated = false;

        try
        {
            // Both this method and isFreshInstall return false when the lookup fails, so one is
            // not always the negation of the other.
            if (context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime != context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime)
            {
                updated = true;
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // we don't care
        }

        return updated;
    }

    final void completeWhatsNew()
    {
        markWhatsNewAsCompleted();
        finish();
    }

    private void markWhatsNewAsCompleted()
    {
        // record that "what's new" has been seen
        ActivitiesConnections.instance().getCgmPresentationExtension().getKeyValues().setWhatsNewVersionCompleted(WHATS_NEW_INTERNAL_VERSION);
    }

    /**
     * Returns true only for an updated install whose stored version is below
     * WHATS_NEW_INTERNAL_VERSION and whose glucose state is not low. A fresh install always
     * returns false; it only records the version if none (-1) is stored yet.
     */
    public static boolean shouldShowWhatsNew()
    {
        DexCgmStateInformation state = ActivitiesConnections.instance().getCgmPresentationExtension().getCurrentCgmStateInformation();
        int egv = state.getEgv();
        boolean toShow = false;

        if (isFreshInstall())
        {
            // on a fresh install with no version recorded, mark the current version as seen
            if (ActivitiesConnections.instance().getCgmPresentationExtension().getKeyValues().getWhatsNewVersionCompleted() == -1)
            {
                ActivitiesConnections.instance().getCgmPresentationExtension().getKeyValues().setWhatsNewVersionCompleted(WHATS_NEW_INTERNAL_VERSION);
                ActivitiesConnections.instance().getCgmPresentationExtension().getCurrentCgmStateInformation().getEgv();
            }
        }
        else if (ActivitiesConnections.instance().getCgmPresentationExtension().getKeyValues().getWhatsNewVersionCompleted() < WHATS_NEW_INTERNAL_VERSION)
        {
            int lowThreshold = ActivitiesConnections.instance().getCgmPresentationExtension().getAlertSettings().getUserLow().getThreshold();
            int urgentLowThreshold = ActivitiesConnections.instance().getCgmPresentationExtension().getAlertSettings().getUrgentLow().getThreshold();

            // Example: urgent low 55, low 70, EGV 60 with EGVAvailable and user low enabled. 60 >
            // 55 passes the first test, but 60 > 70 fails and the alert is on, so nothing is
            // shown. A display state other than EGVAvailable skips both threshold tests.
            if (!state.getDisplayState().equals(DexDisplayState.DualBloodDrop) && !state.getDisplayState().equals(DexDisplayState.OneOfTwoDrops))
            {
                if ((egv > urgentLowThreshold) || (state.getDisplayState() != DexDisplayState.EGVAvailable))
                {
                    if ((egv > lowThreshold) || (!ActivitiesConnections.instance().getCgmPresentationExtension().getAlertSettings().getUserLow().isEnabled()) || (state.getDisplayState() != DexDisplayState.EGVAvailable))
                    {
                        toShow = true;
                    }
                }
            }
        }

        return toShow;
    }
    private void changeFragment()
    {
        WhatsNewFragment newFragment = new WhatsNewFragment();
        Bundle args = new Bundle();
        switch (m_screenNum)
        {
            case 1:
                args.putInt("LAYOUT", R.layout.fragment_whats_new_important_message);
                args.putString("SCREEN_NAME", "WhatsNewImportantMessage");
                break;
            default:
                break;
        }
        newFragment.setArguments(args);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        // A right-to-left swipe slides the new screen in from the right; the pop animations are
        // the reverse, so going back slides the other way.
        if (m_rightToLeftSwipe)
        {
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        }
        else
        {
            transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);
        }

        transaction.replace(R.id.whatsNewFragmentContainer, newFragment);
        // Only screens after the first go on the back stack, so back returns to the previous
        // screen rather than closing the activity.
        if (m_screenNum>1)
            transaction.addToBackStack("");
        transaction.commit();
    }

    private void updateFragmentProperties()
    {
        // Called after a back press: it steps back one screen, or on screen 1 records completion
        // and finishes.
        m_circleArray.decrement();
        if (m_screenNum > 1)
            m_screenNum--;
        else
        {
            completeWhatsNew();
        }
    }
    protected void animateTransition()
    {
        if (m_rightToLeftSwipe)
        {

            // With m_screenNum starting at 1, a right-to-left swipe normally completes the
            // screens. A left-to-right swipe on screen 1 does nothing.
            if (m_screenNum <= 0)
            {
                m_circleArray.increment();
                m_screenNum++;
                changeFragment();
            }
            else
            {
                completeWhatsNew();
            }
        }
        else
        {
            if (m_screenNum != 1)
            {
                onBackPressed();
            }
        }
    }
    @Override
    public void onBackPressed()
    {
        // super pops the back stack or finishes; updateFragmentProperties then keeps m_screenNum
        // and the dots in step with that.
        super.onBackPressed();
        updateFragmentProperties();
    }
    @Override
    public boolean onTouchEvent(MotionEvent touchEvent)
    {
        boolean retVal = false;

        switch(touchEvent.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                m_touchDownX = touchEvent.getX();
                m_touchDownY = touchEvent.getY();
                break;
            case MotionEvent.ACTION_UP:
                m_touchUpX = touchEvent.getX();
                m_touchUpY = touchEvent.getY();
                // A swipe needs more than 100 px horizontal travel between down and up. A down x
                // greater than the up x means the finger moved right to left.
                if (Math.abs(m_touchDownX - m_touchUpX) > MIN_MOVEMENT_VALUE)
                {
                    if (m_touchDownX-m_touchUpX > 0)
                    {
                        m_rightToLeftSwipe = true;
                    }
                    else
                    {
                        m_rightToLeftSwipe = false;
                    }
                    animateTransition();
                }
                // a vertical movement is consumed here without passing it on
                if (Math.abs(m_touchDownY - m_touchUpY) > MIN_MOVEMENT_VALUE)
                {
                    return retVal;
                }
                break;
        }
        // retVal is never set before this point, so every event that reaches here is also passed
        // to the default handling.
        if (!retVal)
        {
            retVal = super.onTouchEvent(touchEvent);
        }
        return retVal;
    }
}
