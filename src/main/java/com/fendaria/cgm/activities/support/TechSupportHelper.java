/*
 * Static helpers for contacting support from an activity. One opens the dialer with the configured
 * phone number, another sends a templated email from EmailBuilder through an app chooser, and a
 * private one shows a fixed error dialog when no app on the device can handle a call intent. Both
 * contact paths log an analytics event before starting the target activity. The application
 * context is used for resources, the package manager and analytics, while the activity itself
 * starts intents and hosts the dialog.
 */
package com.fendaria.cgm.activities.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.fendaria.cgm.activities.DexDialogBuilder;
import com.fendaria.cgm.activities.R;
import com.flurry.android.FlurryAgent;

import java.util.List;

public class TechSupportHelper {

    public static void callTechSupport(Activity activity) {
        final Context context = activity.getApplicationContext();

        // probe whether any app can place a call
        Intent checkIntent = new Intent(Intent.ACTION_CALL);
        // The number here only lets the query resolve a tel: URI; the number actually dialled
        // comes from resources.
        checkIntent.setData(Uri.parse("tel:8005551212"));

        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(checkIntent, 0);

        // An empty match list means no telephony app, so the dialog replaces the dial attempt.
        if (list.size() > 0) {
            // Trimming strips stray whitespace from the resource so the URI is exactly "tel:" plus
            // the number.
            String phone = context.getString(R.string.fendaria_phone_number).trim();
            String uri = "tel:" + phone;
            // ACTION_DIAL only fills in the dialer; the user still has to press call.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));

            FlurryAgent.logEvent(context.getString(R.string.flurry_evt_TechSupport_Call));

            activity.startActivity(intent);
        } else {
            showDialogNoPhoneAvailable(activity);
        }
    }

    public static void emailSupport(Activity activity, String emailAddress) {
        final Context context = activity.getApplicationContext();

        FlurryAgent.logEvent(context.getString(R.string.flurry_evt_TechSupport_Email));

        Intent emailIntent = EmailBuilder.createEmailIntent(context, emailAddress);

        // The chooser makes the user pick an email app each time, titled from resources.
        activity.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.t_get_email_client)));
    }

    /**
     * Shows the no-phone-app layout with a single OK button, marked non-cancelable, and passes the
     * error text to the builder's logging.
     */
    private static void showDialogNoPhoneAvailable(Activity activity) {
        DexDialogBuilder builder = new DexDialogBuilder(activity);
        builder.setContentLayout(R.layout.dialog_error_no_phone_app);
        builder.setPositiveButton(activity.getString(R.string.ok), null);
        builder.setCancelable(false);
        builder.setLoggingText(activity.getString(R.string.err_no_phone_app));
        builder.show();
    }
}
