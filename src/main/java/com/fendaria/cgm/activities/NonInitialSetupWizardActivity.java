/*
 * Walks the user through a fixed sequence of setup screens, one fragment per screen, with a row of
 * circles tracking progress. m_currentScreen, the circle array and the fragment back stack move
 * together: forward buttons step the enum, increment the circles and push a replacement fragment,
 * while Back steps the enum back, decrements and pops. Web pages for terms, privacy and safety are
 * pushed on the same stack but flagged, so Back first walks their page history. Bluetooth enabling
 * and the video run through startActivityForResult and onActivityResult, and finishing or skipping
 * the video marks setup complete, logs time spent and opens the trend screen.
 */
package com.fendaria.cgm.activities;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public class NonInitialSetupWizardActivity extends FragmentActivity implements SetupWizardFragment.SetupWizardFragmentHolder
{
    /**
     * The declaration order is the screen order: getNext and getPrevious step by ordinal, and
     * onCreate sizes the circle array to the number of constants, ten here.
     */
    enum SetupWizardScreenNames
    {
        WELCOME,
        SAFETY_DOUBLE_CHECK,
        SAFETY_ACETAMINOPHEN,
        SAFETY_MRI,
        SOUND_SETTINGS,
        SOUND_SETTINGS_EXCEPTIONS,
        TRANSMITTER_INTRO,
        TRANSMITTER_BLUETOOTH,
        BLUETOOTH_ON,
        SENSOR_VIDEO;

        public final SetupWizardScreenNames getNext()
        {
            // Clamps at the last constant: for SENSOR_VIDEO, ordinal 9 plus 1 equals the length
            // 10, so index 9 is returned again.
            return values()[ordinal() + 1  >= values().length ? values().length -1 : ordinal() + 1];
        }

        public final SetupWizardScreenNames getPrevious()
        {
            // Clamps at the first constant, so WELCOME.getPrevious() is WELCOME.
            return values()[ordinal() - 1 < 0 ? 0 : ordinal() - 1];
        }
    }

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     */
    private final int REQUEST_ENABLE_BT = 1;
    private final int VIDEO_COMPLETE = 2;

    /**
     * Blocks repeated taps on the turn-on-Bluetooth button. The delayed steps after Bluetooth is
     * on, refused or unsupported set it back to true.
     */
    boolean m_bluetoothButtonFree = true;
    /**
     * Epoch seconds of the latest onResume; secondsSpent holds the seconds already stored before
     * that point.
     */
    private long timerStart = 0;
    private int secondsSpent = 0;

    /**
     * Kept in step with the circle array and the fragment back stack; changeFragment picks its
     * layout from this value.
     */
    SetupWizardScreenNames m_currentScreen;
    private CircleArray m_circleArray;
    ViewPager m_viewPager;
    Fragment m_currentSetupWizardFragment;
    DexWebViewFragment m_currentWebViewFragment;
    /**
     * True while a web page fragment is on top, so Back goes through that page's history before
     * leaving it.
     */
    private boolean m_inWebView = false;
    /**
     * Guards onClickSkipVideo so completion is stored and logged at most once per activity
     * instance.
     */
    boolean m_hasCompletedWizard;

    /**
     * Set in onCreate when the device runs Android 6.0 (API 23) or later, where the Bluetooth step
     * also goes through the fragment's location handling.
     */
    boolean m_marshmallow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        {
            setContentView(R.layout.activity_setup_wizard);

            m_viewPager = new ViewPager(this);
            m_viewPager.setOffscreenPageLimit(2);

            if (savedInstanceState != null)
            {
                // On recreation the restored back stack is cleared, since the screen state
                // restarts at WELCOME with a new first fragment below.
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }

            {
                m_currentScreen = SetupWizardScreenNames.WELCOME;

                m_currentSetupWizardFragment = new SetupWizardFragment();

                Bundle args = new Bundle();
                // The WELCOME layout is set here directly; changeFragment repeats the same mapping
                // for later screens.
                args.putInt("LAYOUT", R.layout.setup_wizard_1_welcome);
                args.putString("SCREEN_NAME", "NonInitialSetupWizard." + m_currentScreen.toString());
                m_currentSetupWizardFragment.setArguments(args);

                // The first screen is added without a back-stack entry, so Back from WELCOME finds
                // nothing to pop and the activity finishes.
                getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.startup_wizard_fragment_container, m_currentSetupWizardFragment)
                    .commit();
            }

            m_circleArray = (CircleArray) findViewById(R.id.circleArray);
            int numCircles = SetupWizardScreenNames.values().length;
            m_circleArray.setNumCircles(numCircles);

            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                m_marshmallow = true;
            }
        }
    }

    /**
     * Builds a new fragment for m_currentScreen, so callers must change m_currentScreen first. The
     * layout id and a screen name such as "NonInitialSetupWizard.SAFETY_MRI" travel in the
     * fragment arguments.
     */
    public void changeFragment()
    {
        {
            m_currentSetupWizardFragment = new SetupWizardFragment();
        }

        Bundle args = new Bundle();

        {
            switch (m_currentScreen)
            {
                case WELCOME:
                    args.putInt("LAYOUT", R.layout.setup_wizard_1_welcome);
                    break;
                case SAFETY_DOUBLE_CHECK:
                    args.putInt("LAYOUT", R.layout.setup_wizard_3_safety_double_check);
                    break;
                case SAFETY_ACETAMINOPHEN:
                    args.putInt("LAYOUT", R.layout.setup_wizard_4_acetaminophen);
                    break;
                case SAFETY_MRI:
                    args.putInt("LAYOUT", R.layout.setup_wizard_5_mri);
                    break;
                case SOUND_SETTINGS:
                    args.putInt("LAYOUT", R.layout.setup_wizard_device_sound_settings);
                    break;
                case SOUND_SETTINGS_EXCEPTIONS:
                    args.putInt("LAYOUT", R.layout.setup_wizard_important_notice);
                    break;
                case TRANSMITTER_INTRO:
                    args.putInt("LAYOUT", R.layout.setup_wizard_13_transmitter_intro);
                    break;
                case TRANSMITTER_BLUETOOTH:
                    args.putInt("LAYOUT", R.layout.setup_wizard_14_transmitter_bluetooth);
                    break;
                case BLUETOOTH_ON:
                    args.putInt("LAYOUT", R.layout.setup_wizard_15_bluetooth_on);
                    break;
                case SENSOR_VIDEO:
                {
                    // The sensor video layout depends on the kind of transmitter id currently
                    // stored.
                    if(ActivitiesConnections.instance().getCgmPresentationExtension().getTransmitterInfo().getTransmitterId().isTransmitterIdArcher())
                    {
                        args.putInt("LAYOUT", R.layout.setup_wizard_17_sensor_video_archer);
                    }
                    else
                    {
                        args.putInt("LAYOUT", R.layout.setup_wizard_17_sensor_video);
                    }
                } break;
            }
        }

        args.putString("SCREEN_NAME", "NonInitialSetupWizard." + m_currentScreen.toString());
        m_currentSetupWizardFragment.setArguments(args);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Enter and exit slide to the left going forward; the last two animations play when Back
        // pops this entry.
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);

        // Added to the back stack so onBackPressed can pop back to the previous screen's fragment.
        fragmentTransaction.replace(R.id.startup_wizard_fragment_container, m_currentSetupWizardFragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Pushes m_currentWebViewFragment over the current screen without changing m_currentScreen or
     * the circles.
     */
    private void replaceWebView()
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);

        fragmentTransaction.replace(R.id.startup_wizard_fragment_container, m_currentWebViewFragment)
                .addToBackStack(null)
                .commit();

        m_inWebView = true;
    }

    @Override
    public boolean isNetworkAvailable()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, treated as unavailable; a network that is still connecting
        // counts as available.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    @Override
    protected void onPause()
    {
        // count the number of seconds spent in the setup wizard activity
        secondsSpent = (int) (System.currentTimeMillis() / 1000 - timerStart + secondsSpent);
        // Adds this session's seconds to the stored total: resumed at 1000 s with 30 stored, then
        // paused at 1045 s, gives 1045 - 1000 + 30 = 75 stored.
        ActivitiesConnections.instance().getCgmPresentationExtension().getKeyValues().setSetupWizardTimeSpent(secondsSpent);

        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        timerStart = System.currentTimeMillis() / 1000;
        // Reloads the stored total so the next onPause, or onClickSkipVideo, adds onto it.
        secondsSpent = ActivitiesConnections.instance().getCgmPresentationExtension().getKeyValues().setupWizardTimeSpent();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState)
    {
        savedInstanceState.putInt("screen_num", m_currentScreen.ordinal());
    }

    @Override
    public void onBackPressed()
    {
        // Dismiss the permission snackbar when going back from the bluetooth-on screen
        if(m_currentScreen == SetupWizardScreenNames.BLUETOOTH_ON && m_marshmallow)
        {
            SetupWizardFragment currentFragment = (SetupWizardFragment) m_currentSetupWizardFragment;
            Snackbar currentSnack = currentFragment.snack;
            if(currentSnack != null)
            {
                if(currentSnack.isShown())
                {
                    currentFragment.snack.dismiss();
                }
            }
        }

        if (m_inWebView)
        {
            // Steps back within the page's own history first.
            if (m_currentWebViewFragment.canGoBack())
            {
                m_currentWebViewFragment.goBack();
            }
            else
            {
                // With no history left, the flag clears and the pop returns to the wizard screen,
                // whose enum value and circle were never changed.
                m_inWebView = false;
                super.onBackPressed();
            }
        }
        else
        {
            // Moves the enum and circle back before the pop; at WELCOME the enum stays put and the
            // activity finishes because nothing is left on the stack.
            m_currentScreen = m_currentScreen.getPrevious();
            m_circleArray.decrement();

            super.onBackPressed();
        }
    }

    @Override
    public void finish()
    {
        super.finish();
        // Called after super.finish so the closing slide animation replaces the default one.
        overridePendingTransition(R.anim.stay_stationary, R.anim.slide_out_right);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case REQUEST_ENABLE_BT:
                if (resultCode == Activity.RESULT_OK)
                {
                    // The user turned Bluetooth on from the system prompt.
                    handleBluetoothOn();
                }
                else
                {
                    // Any other result, such as a declined prompt, shows an error and, after 1.5
                    // seconds, frees the button and lets the fragment retry.
                    new ToastHelper(this).showRedXToast(R.string.setup_wizard_bluetooth_must_be);
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            m_bluetoothButtonFree = true;
                            ((SetupWizardFragment) m_currentSetupWizardFragment).tryAgain();
                        }
                    }, 1500);
                }
                break;
            case VIDEO_COMPLETE:
                // if the video was completed, also complete startup wizard setup
                if (resultCode == Activity.RESULT_OK)
                {
                    // Passing null works because onClickSkipVideo never reads its view argument;
                    // other result codes leave the user on the video screen.
                    onClickSkipVideo(null);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Reached on both paths where Bluetooth ends up on: the system prompt returned OK, or
     * Bluetooth was already enabled.
     */
    private void handleBluetoothOn()
    {
        new ToastHelper(this).showGreenCheckToast(R.string.setup_wizard_bluetooth_on);

        // After 1.5 seconds, either the fragment takes over location handling or, below Android
        // 6.0, the wizard advances one screen; both then free the button.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if(m_marshmallow)
                {
                    // Use a special function to handle the location services/permissions on android 6.0 and up
                    ((SetupWizardFragment)m_currentSetupWizardFragment).handleAccessLocation();
                }
                else
                {
                    // If we are pre android 6.0 we can just complete the bluetooth setup
                    onClickPositive(null);
                }
                m_bluetoothButtonFree = true;
            }
        }, 1500);
    }

    /**
     * A device with no Bluetooth adapter gets a dialog after 1.5 seconds and the button is freed;
     * the wizard does not advance.
     */
    private void handleNoBluetoothSupport()
    {
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                m_bluetoothButtonFree = true;
                new DexDialogBuilder(NonInitialSetupWizardActivity.this)
                        .setContentLayout(R.layout.bluetooth_not_supported)
                        .setPositiveButton(R.string.ok, null)
                        .show();
            }
        }, 1500);
    }

///////////////////////
// Button Handles
///////////////////////

    @Override
    public void onClickTermsOfService(View v)
    {
        String termsOfUse = getString(R.string.url_terms_of_use);

        // Each link handler builds a web fragment with title, URL and screen name, then pushes it;
        // Back returns to the same wizard screen.
        m_currentWebViewFragment = new DexWebViewFragment();
        Bundle args = new Bundle();
        args.putString("TITLE", getResources().getString(R.string.setup_wizard_terms_of_use));
        args.putString("URL", termsOfUse);
        args.putString("SCREEN_NAME", "NonInitialSetupWizard.TermsOfUse");
        m_currentWebViewFragment.setArguments(args);

        replaceWebView();
    }

    public void onClickFullSafetyStatement(View v)
    {
        // The URL is the base safety statement string followed by the localized suffix from
        // WebUrlBuilder.
        String fullSafetyStatement = getString(R.string.url_safety_statement) + WebUrlBuilder.getLocalizedUrl(getApplicationContext());

        m_currentWebViewFragment = new DexWebViewFragment();
        Bundle args = new Bundle();
        args.putString("TITLE", getResources().getString(R.string.setup_wizard_safety));
        args.putString("URL", fullSafetyStatement);
        args.putString("SCREEN_NAME", "NonInitialSetupWizard.SafetyStatement");
        m_currentWebViewFragment.setArguments(args);

        replaceWebView();
    }

    @Override
    public void onClickPrivacyPolicy(View v)
    {
        m_currentWebViewFragment = new DexWebViewFragment();
        Bundle args = new Bundle();
        args.putString("TITLE", getResources().getString(R.string.setup_wizard_privacy_policy));
        args.putString("URL", getString(R.string.url_privacy_policy));
        args.putString("SCREEN_NAME", "NonInitialSetupWizard.PrivacyPolicy");
        m_currentWebViewFragment.setArguments(args);

        replaceWebView();
    }

    public void onClickHelpTip(View v)
    {
        new DexDialogBuilder(this)
                .setContentLayout(R.layout.dialog_where_is_the_transmitter_sn)
                .setDismissButtonVisibility(true)
                .setLoggingText(getString(R.string.dex_common_transmitter))
                .show();
    }

    @Override
    public void onClickPositive(View v)
    {
        // Order matters: changeFragment reads m_currentScreen, so the enum must advance first. At
        // SENSOR_VIDEO the enum clamps, but a new fragment is still pushed.
        m_currentScreen = m_currentScreen.getNext();
        m_circleArray.increment();
        changeFragment();
    }

    /**
     * Moves two screens, each with its circle and back-stack entry, so Back steps through both.
     * At the last screen both clamp.
     */
    public void onSkipNextFragment(View v)
    {
        this.onClickPositive(v);
        this.onClickPositive(v);
    }

    public void onClickTurnOnBluetooth(View v)
    {
        // Every path below ends by setting the flag back to true, either after a 1.5 second delay
        // or after the system prompt returns through onActivityResult.
        if (m_bluetoothButtonFree)
        {
            m_bluetoothButtonFree = false;

            if(BluetoothAdapter.getDefaultAdapter() == null)
            {
                handleNoBluetoothSupport();
            }
            else if (!BluetoothAdapter.getDefaultAdapter().isEnabled())
            {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // The result arrives in onActivityResult under REQUEST_ENABLE_BT.
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }
            else
            {
                handleBluetoothOn();
            }
        }
    }

    public void onClickNegative(View v)
    {
        // Only the sound settings and Bluetooth screens have an explanation dialog; on other
        // screens the negative button does nothing.
        switch (m_currentScreen)
        {
            case SOUND_SETTINGS:
                new DexDialogBuilder(this)
                        .setContentLayout(R.layout.dialog_device_sound_settings)
                        .setDismissButtonVisibility(true)
                        .setLoggingText(getString(R.string.setup_wizard_dont_understand))
                        .show();
                break;
            case TRANSMITTER_BLUETOOTH:
            {
                // Android 6.0 and later gets its own layout variant of the explanation.
                if(m_marshmallow)
                {
                    new DexDialogBuilder(this)
                            .setContentLayout(R.layout.bluetooth_i_dont_understand_m)
                            .setDismissButtonVisibility(true)
                            .setLoggingText(getString(R.string.setup_wizard_dont_understand))
                            .show();

                }
                else
                {
                    new DexDialogBuilder(this)
                            .setContentLayout(R.layout.bluetooth_i_dont_understand)
                            .setDismissButtonVisibility(true)
                            .setLoggingText(getString(R.string.setup_wizard_dont_understand))
                            .show();
                }
                break;
            }
            default:
                break;
        }
    }

    public void onClickStartVideo(View v)
    {
        // The video needs a network connection; without one, only an error toast shows.
        if (!isNetworkAvailable())
        {
            new ToastHelper(this).showRedXToast(R.string.toast_no_internet);
        }
        else
        {
            Intent intent = new Intent(this, VideoViewActivity.class);
            // A RESULT_OK from the video ends the wizard through onClickSkipVideo.
            startActivityForResult(intent, VIDEO_COMPLETE);
        }

    }

    public void onClickSkipVideo(View v)
    {
        if (!m_hasCompletedWizard)
        {
            // Marks setup as done in the settings store, which AgreeClickListener checks to choose
            // between the trend screen and the setup wizard.
            ActivitiesConnections.instance().getCgmPresentationExtension().getKeyValues().setCompletedInitialSetupWizard(true);

            // calculate time spent in the setup wizard activity
            secondsSpent = (int) (System.currentTimeMillis() / 1000 - timerStart + secondsSpent);

            // seconds spent, keyed as "Time"
            String timeIndex = "Time";
            String timeValue = String.valueOf(secondsSpent);
            HashMap<String, String> flurryMap = new HashMap<String, String>();
            flurryMap.put(timeIndex, timeValue);
            // The event carries the total seconds as a string, for example Time mapped to "75".
            FlurryAgent.logEvent(getString(R.string.flurry_evt_setup_wizard_time), flurryMap);
            // The interval is counted now, so the onPause that follows adds nothing more.
            timerStart = System.currentTimeMillis() / 1000;
            m_hasCompletedWizard = true;

            System.gc();
        }

        // Runs whether or not the wizard was already marked complete: finishAffinity closes this
        // task's activities, and the flags start TrendActivity in a fresh task.
        finishAffinity();
        Intent intent = new Intent(this, TrendActivity.class);
        //Clear all activities and start new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults)
    {
        // Forwards permission results to whichever fragment this activity created last or that
        // last registered through setCurrentFragment.
        m_currentSetupWizardFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void setCurrentFragment(Fragment fragment) { m_currentSetupWizardFragment = fragment; }
}
