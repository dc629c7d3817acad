package com.fendaria.cgm.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.fendaria.cgm.activities.alertdialogs.AlertDialogType;
import com.fendaria.cgm.activities.alertdialogs.FixedAlertDialogCreator;
import com.fendaria.cgm.presentation.model.DexTransmitterId;
import com.fendaria.cgm.presentation.model.enums.DexAlertKind;
import com.fendaria.cgm.presentation_supplement.CgmPresentationExtension;
import com.fendaria.cgm.presentation_supplement.model.DexUserAlertProperties;

/**
 * The first-run setup wizard: the wizard that Help runs again, with the pages only a first run
 * needs put in. The legal agreements come first until accepted (their page's script calls
 * JavascriptObject), the low and high alert levels follow the safety pages, and the transmitter
 * serial number, typed or scanned, follows the transmitter introduction. The inserted pages are
 * not counted by the progress circles.
 */
public class InitialSetupWizardActivity extends NonInitialSetupWizardActivity
{
    /**
     * The inserted page on show; 0 while one of the regular pages is.
     */
    int m_insertedLayout = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (!ActivitiesConnections.instance().getCgmPresentationExtension().getKeyValues().hasAcceptedLegalAgreements())
        {
            Bundle args = new Bundle();
            args.putBoolean("force", true);
            args.putBoolean("canGoBack", false);
            showInsertedPage(R.layout.activity_legal_agreements, args);
        }
    }

    private void showInsertedPage(int layout, Bundle args)
    {
        m_insertedLayout = layout;
        Fragment fragment = (layout == R.layout.setup_wizard_16_scan_barcode) ? new BarcodeSetupWizardFragment() : new SetupWizardFragment();
        args.putInt("LAYOUT", layout);
        args.putString("SCREEN_NAME", "InitialSetupWizard." + getResources().getResourceEntryName(layout));
        fragment.setArguments(args);
        m_currentSetupWizardFragment = fragment;

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        fragmentTransaction.replace(R.id.startup_wizard_fragment_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onClickPositive(View v)
    {
        if (m_insertedLayout == R.layout.activity_legal_agreements)
        {
            // back to the welcome page underneath
            m_insertedLayout = 0;
            getSupportFragmentManager().popBackStack();
        }
        else if (m_insertedLayout == R.layout.setup_wizard_7_low_alert)
        {
            saveThreshold(DexAlertKind.UserSelectLowGlucose);
            showInsertedPage(R.layout.setup_wizard_8_high_alert, new Bundle());
        }
        else if (m_insertedLayout == R.layout.setup_wizard_8_high_alert)
        {
            saveThreshold(DexAlertKind.UserSelectHighGlucose);
            m_insertedLayout = 0;
            super.onClickPositive(v);
        }
        else if (m_insertedLayout == R.layout.setup_wizard_16_enter_sn)
        {
            if (saveTransmitterId(((SetupWizardFragment) m_currentSetupWizardFragment).getSnText().toUpperCase()))
            {
                m_insertedLayout = 0;
                super.onClickPositive(v);
            }
        }
        else if (m_insertedLayout == R.layout.setup_wizard_16_scan_barcode)
        {
            // The scan has set the transmitter ID; the scan page leaves the back stack.
            m_insertedLayout = 0;
            getSupportFragmentManager().popBackStack();
            super.onClickPositive(v);
        }
        else if (m_currentScreen == SetupWizardScreenNames.SAFETY_MRI)
        {
            showInsertedPage(R.layout.setup_wizard_7_low_alert, new Bundle());
        }
        else if (m_currentScreen == SetupWizardScreenNames.TRANSMITTER_INTRO)
        {
            showInsertedPage(R.layout.setup_wizard_16_enter_sn, new Bundle());
        }
        else
        {
            super.onClickPositive(v);
        }
    }

    public void onClickScanBarcode(View v)
    {
        showInsertedPage(R.layout.setup_wizard_16_scan_barcode, new Bundle());
    }

    @Override
    public void onBackPressed()
    {
        if (m_insertedLayout == R.layout.activity_legal_agreements)
        {
            // the agreements must be accepted before the wizard goes on
            finish();
        }
        else if (m_insertedLayout != 0)
        {
            m_insertedLayout = (m_insertedLayout == R.layout.setup_wizard_8_high_alert) ? R.layout.setup_wizard_7_low_alert
                    : (m_insertedLayout == R.layout.setup_wizard_16_scan_barcode) ? R.layout.setup_wizard_16_enter_sn : 0;
            getSupportFragmentManager().popBackStack();
        }
        else
        {
            // The regular pages that follow an inserted one step back onto it.
            SetupWizardScreenNames screen = m_currentScreen;
            super.onBackPressed();
            if (screen == SetupWizardScreenNames.SOUND_SETTINGS)
            {
                m_insertedLayout = R.layout.setup_wizard_8_high_alert;
            }
            else if (screen == SetupWizardScreenNames.TRANSMITTER_BLUETOOTH)
            {
                m_insertedLayout = R.layout.setup_wizard_16_enter_sn;
            }
        }
    }

    /**
     * Stores the level picked on the low or high alert page as that alert's threshold.
     */
    private void saveThreshold(DexAlertKind alertKind)
    {
        SetupWizardFragment page = (SetupWizardFragment) m_currentSetupWizardFragment;
        int threshold = page.getThresholdValues()[page.m_numberPicker.getValue()];
        CgmPresentationExtension extension = ActivitiesConnections.instance().getCgmPresentationExtension();
        DexUserAlertProperties properties = extension.getAlertSettings().getAlertProperties(alertKind);
        extension.updateAlertSettings(new DexUserAlertProperties.Builder(properties).setThreshold(threshold).build());
    }

    /**
     * The checks of TransmitterSnEntryActivity; false (with the reason shown) if the ID is not
     * taken.
     */
    private boolean saveTransmitterId(String transmitterSN)
    {
        int dialogLayout = !DexTransmitterId.isCorrectLength(transmitterSN) ? R.layout.dialog_transmitter_sn_6_chars
                : !DexTransmitterId.isFirstCharacterValid(transmitterSN) ? R.layout.dialog_transmitter_sn_first_char
                : !DexTransmitterId.containsOnlyValidCharacters(transmitterSN) ? R.layout.dialog_transmitter_sn_invalid_char : 0;
        if (dialogLayout != 0)
        {
            new DexDialogBuilder(this).setContentLayout(dialogLayout).setDismissButtonVisibility(true).show();
            return false;
        }
        if (DexTransmitterId.isTransmitterIdArcher(transmitterSN))
        {
            FixedAlertDialogCreator.createDialogForFixedAlert(this, AlertDialogType.TransmitterCompatibility, null);
            return false;
        }
        ActivitiesConnections.instance().getCgmPresentationExtension().setTransmitterId(new DexTransmitterId(transmitterSN));
        return true;
    }
}
