/*
 * onCreate shows the progress layout and starts the check on a worker thread named AppCompatCheck.
 * checkCompatibility sends the runtime info to the service, which calls serverCallFinished when
 * the answer is in. serverCallFinished stores the validity, the message and the next check time in
 * the settings store, then moves to the UI thread. There showResult either returns to the trend
 * screen or shows the message. When the server call throws, nothing is stored and the trend screen
 * comes back directly.
 */
package com.fendaria.cgm.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fendaria.cgm.MMOLUtil;
import com.fendaria.cgm.appcompatability.AppCompatCompleteListener;
import com.fendaria.cgm.appcompatability.AppCompatabilityService;
import com.fendaria.cgm.appcompatability.webservice_exceptions.BaseWSException;
import com.fendaria.cgm.logging.AppLog;
import com.fendaria.cgm.model.AppRuntimeInfo;
import com.fendaria.cgm.model.GetMessageResult;
import com.fendaria.cgm.model.ValidityResult;
import com.fendaria.cgm.settings.SettingsStore;
import com.fendaria.cgm.time.SystemTime;

import java.util.concurrent.TimeUnit;

/**
 * TrendActivity's app-compatibility check: this app and phone are sent to the server, which
 * answers whether they are supported and may name a message. A supported app without a message
 * goes straight back to the trend screen (with INTERNALCHECK, so it does not check again); a
 * message is shown first; an unsupported one shows its message and goes no further. Without an
 * answer the trend screen comes back and checks again next time.
 */
public class AppCompatabilityActivity extends Activity implements AppCompatCompleteListener
{
    private static final String TAG = "AppCompatability";
    private static final String INTERNALCHECK = "INTERNALCHECK";
    private static final String NO_MESSAGE = "00000000-0000-0000-0000-000000000000";
    private static final String INVALID = "InvalidUnsupportedEnvironment";
    /**
     * The next check is due a day after a successful one.
     */
    private static final long CHECK_INTERVAL_SECONDS = TimeUnit.DAYS.toSeconds(1);

    /**
     * Collects the app name, software number, version and the phone's maker, model and OS for the
     * server request.
     */
    private AppRuntimeInfo getAppRuntimeInfo()
    {
        String appVersion;
        try
        {
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // The request is still sent when the version cannot be read.
            appVersion = "UNKNOWN";
        }

        AppRuntimeInfo info = new AppRuntimeInfo.Builder().build();
        info.setAppName(getString(R.string.app_name));
        info.setAppNumber(MMOLUtil.getSWNumber());
        info.setAppVersion(appVersion);
        info.setDeviceManufacturer(Build.MANUFACTURER);
        info.setDeviceModel(Build.MODEL);
        info.setDeviceOsName(getString(R.string.device_os_name));
        info.setDeviceOsVersion(Build.VERSION.RELEASE);
        return info;
    }

    /**
     * Runs on a worker thread; the answer arrives in serverCallFinished.
     */
    final void checkCompatibility()
    {
        AppCompatabilityService service = ActivitiesConnections.instance().getAppCompatabilityService();
        try
        {
            service.performAppCompatabilityServerIO(getAppRuntimeInfo(), WebUrlBuilder.getCultureCode(), this);
        }
        catch (BaseWSException e)
        {
            // The client also lets the unreachable and unavailable server errors through.
            AppLog.w(TAG, "App compatibility check failed: " + e);
            // Views and activity starts must run on the UI thread, and this code runs on the
            // worker thread.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    returnToTrendScreen();
                }
            });
        }
    }

    public void onClickContinue(View view)
    {
        returnToTrendScreen();
    }

    final void returnToTrendScreen()
    {
        Intent intent = new Intent(this, TrendActivity.class);
        // Passed as the string "true" rather than a boolean extra.
        intent.putExtra(INTERNALCHECK, "true");
        startActivity(intent);
        // Finishing removes this screen from the back stack, so Back from the trend screen does
        // not return here.
        finish();
    }

    @Override
    public void serverCallFinished()
    {
        AppCompatabilityService service = ActivitiesConnections.instance().getAppCompatabilityService();
        ValidityResult validity = service.getValidity();
        // The validity is compared without regard to case. Only INVALID blocks the user.
        final boolean invalid = INVALID.equalsIgnoreCase(validity.getValidity());
        GetMessageResult messageResult = service.getMessageResult();
        // A message is used only when the validity names a message ID, that ID is not NO_MESSAGE,
        // and the service returned a message result. In every other case it is null.
        final String message = validity.getMessageId() != null && !NO_MESSAGE.equals(validity.getMessageId()) && messageResult != null
                ? messageResult.getMessage() : null;

        SettingsStore keyValues = ActivitiesConnections.instance().getCgmPresentationExtension().getKeyValues();
        keyValues.setAppCompatabilityValidity(validity.getValidity());
        // The settings store keeps an empty string rather than null when there is no message.
        keyValues.setAppCompatabilityMessage(message == null ? "" : message);
        // Schedules the next check one day ahead: a check at second 1000 sets it to 1000 + 86400 =
        // 87400.
        keyValues.setNextAppCompatabilityCheck(SystemTime.getCurrentSystemTime().getTimeInSeconds() + CHECK_INTERVAL_SECONDS);

        // showResult touches views, so it is posted to the UI thread from the service's callback
        // thread.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                showResult(invalid, message);
            }
        });
    }

    /**
     * Supported with no message goes straight back. Supported with a message shows it with
     * Continue. Unsupported shows the message, or the unsupported text when there is none, and
     * hides Continue so the user cannot go on.
     */
    final void showResult(boolean invalid, String message)
    {
        if (!invalid && message == null)
        {
            returnToTrendScreen();
            return;
        }

        findViewById(R.id.app_compat_progress).setVisibility(View.GONE);
        TextView messageView = (TextView) findViewById(R.id.app_compat_message);
        if (message != null)
        {
            messageView.setText(message);
        }
        else
        {
            messageView.setText(R.string.app_compat_unsupported);
        }
        messageView.setVisibility(View.VISIBLE);
        findViewById(R.id.app_compat_continue).setVisibility(invalid ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_compatability);

        // The server call blocks, so it runs off the UI thread.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                checkCompatibility();
            }
        }, "AppCompatCheck").start();
    }
}
