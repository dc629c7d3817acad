/*
 * Manual entry screen for the transmitter serial number. Save upper-cases the entry and checks it
 * against TransmitterId rules in a fixed order. On success it stores a DexTransmitterId, logs the
 * time spent to Flurry and opens the trend screen. Seconds spent on the screen are kept across
 * visits: onResume loads the saved total and restarts the clock, and onPause adds the elapsed
 * seconds and saves the total.
 */
package com.fendaria.cgm.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.fendaria.cgm.activities.alertdialogs.AlertDialogType;
import com.fendaria.cgm.activities.alertdialogs.FixedAlertDialogCreator;
import com.fendaria.cgm.activities.controls.AutoFitTextView;
import com.fendaria.cgm.presentation.model.DexTransmitterId;
import com.fendaria.cgm.model.TransmitterId;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public class TransmitterSnEntryActivity extends Activity {

  EditText m_editText;
  /**
   * Start of the current timed interval, in whole epoch seconds.
   */
  long timerStart;
  /**
   * Total seconds spent so far, including earlier visits once onResume has loaded the stored
   * value.
   */
  int secondsSpent;

  private void showDialogWithLayoutID(final int layoutID) {
    // Posts to the UI thread so the dialog is built there whatever thread the caller is on.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        new DexDialogBuilder(TransmitterSnEntryActivity.this)
                .setContentLayout(layoutID)
                .setDismissButtonVisibility(true)
                .show();
      }
    });
  }

  // onCreate
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_transmitter_sn_entry);
    m_editText = (EditText) findViewById(R.id.transmitter_sn_entry);
    // These starting values are overwritten by onResume, which always follows onCreate.
    timerStart = System.currentTimeMillis() / 1000;
    secondsSpent = 0;

    final AutoFitTextView textView = (AutoFitTextView) findViewById(R.id.transmitter_sn_entry_text);
    textView.setTextColor(getResources().getColor(R.color.dex_gloomy_gray));

    m_editText.addTextChangedListener(new TextWatcher() {
      public void afterTextChanged(Editable s) {
        // Get the text from "m_editText"
        String inputString = s.toString();
        int nInputTextLength = inputString.length();
        // Same exact-length rule as the wizard's serial page: the cursor hides at 5 characters and
        // the overlay text hides at 6.
        if (nInputTextLength == 5) {
          m_editText.setCursorVisible(false);
        }
        else {
          m_editText.setCursorVisible(true);
        }
        if (nInputTextLength == 6) {
          textView.setVisibility(View.INVISIBLE);
        }
        else {
          textView.setVisibility(View.VISIBLE);
        }
      }

      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }
    });
  }

  public void onClickHelpTip(View view) {

    new DexDialogBuilder(this)
            .setContentLayout(R.layout.dialog_where_is_the_transmitter_sn)
            .setDismissButtonVisibility(true)
            .setLoggingText(getString(R.string.dex_common_transmitter))
            .show();
  }

  public void onClickCancel(View view) {
    finish();
  }

  public void onClickSave(View view) {

		// Upper-casing before the checks means lowercase input is accepted and then stored in
		// upper case.
		String transmitterSN = m_editText.getText().toString().toUpperCase();
		m_editText.setText(transmitterSN); //update length counter

		// The checks run in order and stop at the first failure, so each entry gets at most one
		// dialog: length, first character, allowed characters, then compatibility.
		if (!TransmitterId.isCorrectLength(transmitterSN)) {
			showDialogWithLayoutID(R.layout.dialog_transmitter_sn_6_chars);
		}
		else if (!TransmitterId.isFirstCharacterValid(transmitterSN)) {
			showDialogWithLayoutID(R.layout.dialog_transmitter_sn_first_char);
		}
		else if (!TransmitterId.containsOnlyValidCharacters(transmitterSN)) {
			showDialogWithLayoutID(R.layout.dialog_transmitter_sn_invalid_char);
		}
		else if (TransmitterId.isTransmitterIdArcher(transmitterSN)) {
			// An ID flagged by this check gets the compatibility alert instead of being saved.
			FixedAlertDialogCreator.createDialogForFixedAlert(this, AlertDialogType.TransmitterCompatibility,
				null);
		}
		else { /* Transmitter Serial Number is good */
      HashMap<String, String> params = new HashMap<String, String>();

      // Example: with a stored total of 30, resuming at second 1000 and saving at second 1045
      // gives 45 + 30 = 75, logged as "75".
      secondsSpent = (int) ((System.currentTimeMillis() / 1000 - timerStart) + secondsSpent);
      params.put("Time", String.valueOf(secondsSpent));
      // The interval is counted now, so the onPause that follows adds nothing more.
      timerStart = System.currentTimeMillis() / 1000;
      FlurryAgent.logEvent(getResources().getString(R.string.flurry_evt_Pairing_step16_manual), params);
      DexTransmitterId transmitterId = new DexTransmitterId(transmitterSN);
      ActivitiesConnections.instance().getCgmPresentationExtension().setTransmitterId(transmitterId);
      new ToastHelper(this).showGreenCheckToast(R.string.setup_wizard_tx_sn_saved);
      // The screen is not finished here, so it stays on the back stack.
      startActivity(new Intent(this, TrendActivity.class));
		}
	}

  @Override
  protected void onResume() {
    super.onResume();
    timerStart = System.currentTimeMillis() / 1000;
    secondsSpent = ActivitiesConnections.instance().getCgmPresentationExtension().getKeyValues().manualSNTimeSpent();
  }

  @Override
  public void onPause() {
    super.onPause();

    // The seconds elapsed since timerStart are added and the total is saved, so leaving and
    // returning continues the count.
    secondsSpent = (int) ((System.currentTimeMillis() / 1000 - timerStart) + secondsSpent);
    ActivitiesConnections.instance().getCgmPresentationExtension().getKeyValues().setSetupManualSNTimeSpent(secondsSpent);
  }
	
}
