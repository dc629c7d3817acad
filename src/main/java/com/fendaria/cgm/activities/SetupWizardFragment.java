/*
 * Builds one setup-wizard page from the layout ID passed in its arguments and wires only the
 * controls that page has: the legal web view, the startup-error retry, serial-number entry, the
 * low and high alert pickers, and the Bluetooth pages. The hosting activity must implement
 * SetupWizardFragmentHolder. Each time a view is built, this fragment registers itself as the
 * host's current page and exposes entered values through getSnText and getThresholdValues. For the
 * location step, handleAccessLocation either advances at once or asks for the missing permissions,
 * showing a red rationale snackbar first when the helper calls for one. onRequestPermissionsResult
 * then advances after a short delay, or records a never-ask-again refusal.
 */
package com.fendaria.cgm.activities;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fendaria.cgm.MMOLUtil;
import com.fendaria.cgm.activities.alertsettings.AlertsNumberPickerUtil;
import com.fendaria.cgm.activities.controls.AutoFitTextView;
import com.fendaria.cgm.activities.support.ActivitiesPermissionHelper;
import com.fendaria.cgm.logging.AppLog;

// fragment to contain and manage layouts for various setup wizard pages
public class SetupWizardFragment extends BaseFragment {

    /**
     * The wizard activity hosting the pages.
     */
    public interface SetupWizardFragmentHolder {
        /**
         * Called from onCreateView with this fragment each time a page's view is built.
         */
        void setCurrentFragment(android.support.v4.app.Fragment fragment);
        /**
         * This fragment also calls it with a null view when location permission is already held or
         * has just been granted.
         */
        void onClickPositive(View v);
        boolean isNetworkAvailable();
        void onClickTermsOfService(View v);
        void onClickPrivacyPolicy(View v);
    }

    /**
     * Fetched again for the current activity in onCreateView and onResume, before any permission
     * check uses it.
     */
    private ActivitiesPermissionHelper m_activitiesPermissionHelper;
    /**
     * The request code RequestPermissionClickListener asks with; onRequestPermissionsResult ignores
     * any other.
     */
    static final int REQUEST_LOCATION = 99;
    /**
     * Set only on the Bluetooth-on page. Snackbars anchor on it, and while it is null
     * onRequestPermissionsResult does nothing beyond restoring the buttons.
     */
    private View parentLayout;
    private static final int RATIONALE_SNACKBAR_TEXT_SIZE = 16;
    /**
     * Holds the rationale snackbar once it has been shown; null until
     * showRequestPermissionRationale runs.
     */
    public Snackbar snack = null;

    /**
     * Starting values handed to NumberPicker.setValue on the alert pages, one pair per unit. What
     * each number selects depends on the range configureMaster gives the picker.
     */
    private final int DEFAULT_LOW_MGDL = 4;
    private final int DEFAULT_LOW_MMOL = 11;
    private final int DEFAULT_HIGH_MGDL = 8;
    private final int DEFAULT_HIGH_MMOL = 44;

    /**
     * Layout resource of this page, read from the LAYOUT argument, or 0 when absent. onResume also
     * branches on it.
     */
    private int m_layout;
    /**
     * Kept across view re-creation: onCreateView detaches it from its old parent before inflating
     * again, and returns it unchanged if inflation throws.
     */
    View m_view;
    /**
     * Bound only on the serial-number page; getSnText and setSnText depend on it.
     */
    EditText m_sn;
    /**
     * The host activity cast to the holder interface. The cast throws ClassCastException if the
     * activity does not implement it.
     */
    SetupWizardFragmentHolder setupWizardActivity;
    private String m_txSn;
    TextView m_termsPrivacyTextView;

    /**
     * Stays null unless the view was built for the low or high alert page. It then holds the
     * unit-specific threshold array that page's picker was configured with.
     */
    private int[] m_thresholdValues;
    NumberPicker m_numberPicker;
    /**
     * Non-null only after the legal-agreements page has been built. Otherwise canGoBack returns
     * false and goBack does nothing.
     */
    private WebView m_webView;
    private TextView m_retryText;
    private Button m_retryButton;

    // the layout to show is passed in the arguments under the key "LAYOUT"
    public SetupWizardFragment() {
    }

    /**
     * Restyles the rationale snackbar in place: red background with 16sp white message and action
     * text. The message and action views are found by the support design library's own IDs.
     */
    private void styleRequestPermissionRationaleSnackbar(Snackbar snackbar) {

        View snackbarView = snackbar.getView();


        TextView messageView = (TextView) snackbarView.findViewById(android.support.design.R.id.snackbar_text);
        TextView action = (TextView) snackbarView.findViewById(android.support.design.R.id.snackbar_action);

        snackbarView.setBackgroundColor(ContextCompat.getColor(snackbar.getContext(), R.color.dex_red));

        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, RATIONALE_SNACKBAR_TEXT_SIZE);
        messageView.setTextColor(Color.WHITE);

        action.setTextSize(TypedValue.COMPLEX_UNIT_SP, RATIONALE_SNACKBAR_TEXT_SIZE);
        snackbar.setActionTextColor(Color.WHITE);

    }

    /**
     * When the helper says a rationale is due, the system dialog is skipped: the dual buttons are
     * hidden and the snackbar is shown, and its OK action makes the request. Otherwise the helper
     * requests the permissions directly.
     */
    private void handleDisplayRequestForLocationPermission(String[] permissions) {

        // request directly unless a rationale has to be shown first
        if (m_activitiesPermissionHelper.shouldShowLocationPermissionRationale()) {

            // hide the dual buttons while we show permission rationale
            DualButton layout = (DualButton) this.m_view.findViewById(R.id.dualButtonLayout);
            layout.setVisibility(View.GONE);
            showRequestPermissionRationale(permissions);

        } else {
            m_activitiesPermissionHelper.displayRequestForPermissions(permissions);
        }
    }

    /**
     * Clears the stored never-ask-again flag before showing an indefinite snackbar that stays up
     * until its OK action is tapped.
     */
    private void showRequestPermissionRationale(String[] permissions) {

        ActivitiesConnections.instance().getCgmPresentationExtension().getKeyValues().setHasSelectedNeverAskAgainLocation(false);
        // API 28 and lower get one rationale text; newer versions get the _Q text.
        int permissionNecessityText = Build.VERSION.SDK_INT <= Build.VERSION_CODES.P ? R.string.permission_access_location_rationale : R.string.permission_access_location_rationale_Q;

        // Anchored on parentLayout, which is set only on the Bluetooth-on page.
        snack = Snackbar.make(parentLayout, permissionNecessityText, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.ok, new RequestPermissionClickListener(this, permissions));

        // programmatically style the snackbar
        styleRequestPermissionRationaleSnackbar(snack);
        snack.show();

    }

    public boolean canGoBack() {
        if (m_webView != null)
            return m_webView.canGoBack();
        return false;
    }

    /**
     * Reads the current entry and caches it in m_txSn. It works only on the serial-number page,
     * where m_sn is bound.
     */
    public String getSnText() {
        m_txSn = m_sn.getText().toString();
        return m_txSn;
    }


    /**
     * Updates both the cached value and the visible field. Setting the field fires the length
     * watcher set up in onCreateView.
     */
    public void setSnText(String txSn) {
        m_txSn = txSn;
        m_sn.setText(m_txSn);
    }

    /**
     * Returns the field itself, which is null outside the alert pages.
     */
    public int[] getThresholdValues() {
        return m_thresholdValues;
    }

    /**
     * Offers the turn-on-Bluetooth step again after the request was refused: the page's buttons
     * come back and take taps.
     */
    public void tryAgain() {
        // On pages without the dual-button layout this lookup returns null and nothing changes.
        View layout = m_view.findViewById(R.id.dualButtonLayout);
        if (layout != null) {
            layout.setVisibility(View.VISIBLE);
            layout.setEnabled(true);
        }
    }

    public void goBack() {
        if (m_webView != null)
            m_webView.goBack();
    }

    /**
     * Entry point of the location step. If permission is already granted, the wizard advances
     * right away through the holder; otherwise the missing permissions go through the
     * rationale-or-request path.
     */
    public void handleAccessLocation() {

        if (m_activitiesPermissionHelper.hasLocationPermissions()) {

            setupWizardActivity.onClickPositive(null);


        } else {
            // request for permissions
            handleDisplayRequestForLocationPermission(m_activitiesPermissionHelper.getMissingLocationPermissions());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle bundle) {
        super.onCreateView(inflater, container, bundle);

        setupWizardActivity = (SetupWizardFragmentHolder) getActivity();
        // Registers this page with the host on every view creation, so the host tracks the page
        // built most recently.
        setupWizardActivity.setCurrentFragment(this);

        Bundle args = getArguments();
        // A missing LAYOUT argument yields 0, which matches none of the page branches below.
        m_layout = args.getInt("LAYOUT", 0);


        // A retained view may still sit in its previous container. Detaching it means it can be
        // returned again without a parent if the inflation below fails.
        if (m_view != null) {
            ViewGroup parent = (ViewGroup) m_view.getParent();
            if (parent != null)
                parent.removeView(m_view);
        }
        try {
            m_view = inflater.inflate(m_layout, container, false);
        } catch (InflateException e) {
            // keep the previous view
        }

        // Bound to the current activity each time the view is built.
        m_activitiesPermissionHelper = ActivitiesConnections.instance().getActivitiesPermissionHelper(getActivity());

        // Both flags default to false when absent and are used only by LoadWebPage.
        boolean force = args.getBoolean("force");
        boolean canGoBack = args.getBoolean("canGoBack");

        // The page branches below are exclusive of one another; the Bluetooth-on check after them
        // is separate.
        if (m_layout == R.layout.activity_legal_agreements) {


            // The legal page's own toolbar is hidden inside the wizard.
            View legalToolbar = m_view.findViewById(R.id.legal_toolbar);
            legalToolbar.setVisibility(View.GONE);

            m_webView = (WebView) m_view.findViewById(R.id.legal_webview);
            m_webView.getSettings().setJavaScriptEnabled(true);

            // Exposes JavascriptObject to page scripts under the name fendariaAndroid; JavaScript is
            // enabled just above so the page can call it.
            m_webView.addJavascriptInterface(new JavascriptObject(this), "fendariaAndroid");

            // Decides for each navigation: returning true stops the WebView from loading the URL.
            m_webView.setWebViewClient(new WebViewClient()
            {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // A null URL is swallowed, so nothing loads.
                    if (url == null){
                        return true;
                    }

                    // forward tel:, mailto: and other sites' links to other apps, logging any failure
                    try {

                        if (url.startsWith("tel:")) {
                            Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                            startActivity(dialIntent);
                            return true;
                        } else if (url.startsWith("mailto:")) {
                            // The URL itself is not parsed; the send intent carries a fixed
                            // recipient and a plain-text type.
                            Intent emailIntent = new Intent(Intent.ACTION_SEND);
                            emailIntent.setType("text/plain");
                            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"privacy@company.example"});
                            startActivity(emailIntent);
                            return true;
                        } else if (!url.startsWith(ActivitiesConnections.instance().getCgmPresentationExtension().getKeyValues().getLegalUrl())) {
                            // Pages outside the legal site open in the browser, away from fendariaAndroid.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            return true;
                        }
                    }
                    catch (Exception e)
                    {
                        // Failures, such as no app being able to handle the intent, are logged,
                        // and the URL then falls through to the default handling below.
                        AppLog.e("SetupWizardFragment", "error forwarding webview client intents: " + e.getMessage());
                    }
                    // Reached for legal-site URLs and after any failure. WebViewClient's default
                    // lets the WebView load the page itself.
                    return super.shouldOverrideUrlLoading(view, url);
                }
            });
            // Loading is handed to LoadWebPage together with the WebView, the force and canGoBack
            // arguments, and the page's view.
            new LoadWebPage(getContext(), m_webView, force, canGoBack, m_view).execute("");

        } else if (m_layout == R.layout.activity_startup_error) {

            // The error text is always the general server-down string, whatever the failure was.
            m_retryText = (TextView) m_view.findViewById(R.id.splash_error_message);
            String message = getString(R.string.dex_general_server_down);
            m_retryText.setText(message);

            m_retryButton = (Button) m_view.findViewById(R.id.startup_btn_retry);
            m_retryButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Retry starts again from SplashActivity and finishes the host activity.
                    startActivity(new Intent(SetupWizardFragment.this.getContext(), SplashActivity.class));
                    SetupWizardFragment.this.getActivity().finish();
                }
            });
        } else if (m_layout == R.layout.setup_wizard_16_enter_sn) {

            m_sn = (EditText) m_view.findViewById(R.id.transmitter_sn_entry1);
            // A text view laid over the entry and tinted gray. The watcher keeps it visible until
            // exactly six characters are typed.
            final AutoFitTextView textView = (AutoFitTextView) m_view.findViewById(R.id.transmitter_sn_entry1_text);
            textView.setTextColor(getResources().getColor(R.color.dex_gloomy_gray));

            m_sn.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    // Get the text
                    String inputString = s.toString();
                    int nInputTextLength = inputString.length();
                    // Lengths are checked exactly: at 5 the cursor hides, and at 6 the overlay
                    // text hides. Typing a sixth character brings the cursor back and hides the
                    // overlay; deleting back to 5 hides the cursor and shows the overlay again.
                    if (nInputTextLength == 5) {
                        m_sn.setCursorVisible(false);
                    } else {
                        m_sn.setCursorVisible(true);
                    }
                    if (nInputTextLength == 6) {
                        textView.setVisibility(View.INVISIBLE);


                    } else {
                        textView.setVisibility(View.VISIBLE);
                    }
                }

                public void  beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });

        } else if (m_layout == R.layout.setup_wizard_7_low_alert) {

            TextView units = (TextView) m_view.findViewById(R.id.units);

            // In mmol mode the units label is replaced; in mg/dL mode the layout's own label
            // stays.
            if (MMOLUtil.isAppMMOL()) {
                m_thresholdValues = getResources().getIntArray(R.array.low_alert_mmol_egvs);
                units.setText(MMOLUtil.getEGVUnits());
            } else
                m_thresholdValues = getResources().getIntArray(R.array.low_alert_mgdl_egvs);

            // The picker is given the unit-specific array before its default is set below.
            new AlertsNumberPickerUtil().configureMaster(m_view, R.id.number_picker, m_thresholdValues, false);

            // set DEFAULT LOW values

            m_numberPicker = (NumberPicker) m_view.findViewById(R.id.number_picker);

            // The default is chosen by unit, matching the array loaded above.
            if (MMOLUtil.isAppMMOL())
                m_numberPicker.setValue(DEFAULT_LOW_MMOL);
            else
                m_numberPicker.setValue(DEFAULT_LOW_MGDL);

        } else if (m_layout == R.layout.setup_wizard_8_high_alert) {

            TextView units = (TextView) m_view.findViewById(R.id.units);

            if (MMOLUtil.isAppMMOL()) {
                m_thresholdValues = getResources().getIntArray(R.array.high_alert_mmol_egvs);
                units.setText(MMOLUtil.getEGVUnits());
            } else
                m_thresholdValues = getResources().getIntArray(R.array.high_alert_mgdl_egvs);

            new AlertsNumberPickerUtil().configureMaster(m_view, R.id.number_picker, m_thresholdValues, false);

            // set DEFAULT HIGH values

            m_numberPicker = (NumberPicker) m_view.findViewById(R.id.number_picker);

            // Same unit split as the low page, using the high defaults.
            if (MMOLUtil.isAppMMOL())
                m_numberPicker.setValue(DEFAULT_HIGH_MMOL);
            else
                m_numberPicker.setValue(DEFAULT_HIGH_MGDL);
        } else if (m_layout == R.layout.setup_wizard_14_transmitter_bluetooth) {
            ImageView bluetoothImage = (ImageView) m_view.findViewById(R.id.bluetooth_image);
            // mmol builds pick a pairing image by decimal separator. A separator other than a
            // comma or a period leaves the layout's own image.
            if (MMOLUtil.isAppMMOL()) {
                String decimalSeparator = MMOLUtil.getMmolDecimalSeparator();
                if (decimalSeparator.equals(",")) {
                    bluetoothImage.setImageResource(R.drawable.bluetooth_pairing_ous_comma);
                } else if (decimalSeparator.equals(".")) {
                    bluetoothImage.setImageResource(R.drawable.bluetooth_pairing_ous_period);
                }
            } else {
                bluetoothImage.setImageResource(R.drawable.bluetooth_pairing);
            }
        }

        // Not part of the chain above. On the Bluetooth-on page it swaps in the Q text when the
        // helper reports Android Q, and it sets parentLayout so snackbars have an anchor.
        if (m_layout == R.layout.setup_wizard_15_bluetooth_on) {

            if (m_activitiesPermissionHelper.isAndroidQ()) {
                TextView textView = (TextView) m_view.findViewById(R.id.bluetooth_check);
                textView.setText(R.string.setup_wizard_app_check_bluetooth_on_Q);
            }
            parentLayout = m_view.findViewById(R.id.setupParentLayout);
        }


        // This is the retained view when inflation failed.
        return m_view;
    }

    @Override
    public void onDestroyView() {
        // drop the reference to the number picker
        m_numberPicker = null;
        super.onDestroyView();
    }

    /**
     * Runs for any request code. The buttons come back first in every case, even when parentLayout
     * is null and the rest is skipped.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // restore the dualButton layout,  may have been hidden for rationale
        DualButton layout = (DualButton) this.m_view.findViewById(R.id.dualButtonLayout);
        layout.setVisibility(View.VISIBLE);

        if (parentLayout == null)
            return;

        if(requestCode == REQUEST_LOCATION) {

            boolean isPermissionGranted = m_activitiesPermissionHelper.hasLocationPermissions();
            // An empty result array is counted as no choice made.
            boolean noPermissionsChecked = grantResults.length == 0;
            AppLog.v("SetupWizard", "noPermissionsChecked:" + noPermissionsChecked);

            // When granted, a short confirmation is shown and the wizard advances 600 ms later
            // through DelayedPositiveClickRunnable, posted on a Handler for the current thread.
            if (isPermissionGranted){
                Snackbar.make(parentLayout, R.string.permission_available_location, Snackbar.LENGTH_SHORT).show();
                Handler handler = new Handler();
                handler.postDelayed(new DelayedPositiveClickRunnable(this), 600);

            } else {
                // respond to not granted, intervenes only if user has selected never ask again

                if (noPermissionsChecked || !m_activitiesPermissionHelper.shouldShowLocationPermissionRationale()){
                    AppLog.v("SetupWizard", "Never Ask Again set");
                    ActivitiesConnections.instance().getCgmPresentationExtension().getKeyValues().setHasSelectedNeverAskAgainLocation(true);

                    if (noPermissionsChecked){
                        m_activitiesPermissionHelper.showGoToSettingsDialog();
                        return;
                    }
                }

                Snackbar.make(parentLayout, R.string.permissions_not_granted, Snackbar.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // On the serial-number page, each time the page resumes the field is bound again, focused,
        // and the soft keyboard is requested.
        if (m_layout == R.layout.setup_wizard_16_enter_sn) {
            m_sn = (EditText) m_view.findViewById(R.id.transmitter_sn_entry1);
            m_sn.requestFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Service.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(m_sn, InputMethodManager.SHOW_IMPLICIT);
        }


        // Rebinds the helper to the current activity so later permission checks use it.
        m_activitiesPermissionHelper = ActivitiesConnections.instance().getActivitiesPermissionHelper(getActivity());
    }

}
