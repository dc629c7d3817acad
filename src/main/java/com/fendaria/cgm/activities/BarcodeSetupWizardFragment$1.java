package com.fendaria.cgm.activities;

import android.util.SparseArray;

import com.fendaria.cgm.activities.alertdialogs.AlertDialogType;
import com.fendaria.cgm.activities.alertdialogs.FixedAlertDialogCreator;
import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.presentation.model.DexTransmitterId;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.FocusingProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Watches barcode detections during setup and accepts the first barcode that carries a valid
 * transmitter ID.
 */
class BarcodeSetupWizardFragment$1 extends FocusingProcessor<Barcode> {
	final BarcodeSetupWizardFragment fragment;

	BarcodeSetupWizardFragment$1(BarcodeSetupWizardFragment fragment, Detector detector, Tracker tracker) {
		super(detector, tracker);
		this.fragment = fragment;
	}

	/**
	 * The returned value is the ID of the detected item the processor keeps focus on, which here
	 * is always ID 0.
	 */
	@Override
	public int selectFocus(Detector.Detections<Barcode> detections) {
		return 0;
	}

	@Override
	public void receiveDetections(Detector.Detections<Barcode> detections) {
		if (detections != null) {
			SparseArray detectedItems = detections.getDetectedItems();
			if (detectedItems != null && detectedItems.size() > 0) {
				for (int i = 0; i < detectedItems.size(); ++i) {
					int key = detectedItems.keyAt(i);
					Barcode barcode = (Barcode) detectedItems.get(key);
					if (barcode != null) {
						String rawValue = barcode.rawValue;
						boolean isCandidate = true;
						// Values shorter than 28 characters are rejected before any search.
						if (rawValue.length() < 28) {
							isCandidate = false;
						}

						// Cleared for each barcode so that an ID from an earlier barcode is not
						// reused.
						fragment.barcode_result = null;

						// the transmitter id is the six characters following the "214" marker
						while (isCandidate && fragment.barcode_result == null) {
							// Each pass either clears isCandidate or sets barcode_result, so the
							// loop ends after one pass.
							if (rawValue.indexOf("214") < 0) {
								isCandidate = false;
							} else if (rawValue.length() >= rawValue.indexOf("214") + 8) {
								rawValue = rawValue.substring(rawValue.indexOf("214") + 2);
								fragment.barcode_result = rawValue.substring(0, 6);
							}

							if (!DexTransmitterId.isTransmitterIdValid(fragment.barcode_result)) {
								isCandidate = false;
							}
						}

						// An accepted Archer ID shows the compatibility dialog (on the UI thread,
						// since detections arrive on the detector's thread) and stops scanning the
						// rest of this batch.
						if (isCandidate && (new TransmitterId(fragment.barcode_result)).isTransmitterIdArcher()) {
							final android.app.Activity activity = fragment.getActivity();
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									FixedAlertDialogCreator.createDialogForFixedAlert(activity, AlertDialogType.TransmitterCompatibility, null);
								}
							});
							break;
						}

						// Only an accepted ID is stored, and storing it ends the barcode step.
						if (isCandidate) {
							DexTransmitterId entry = new DexTransmitterId(fragment.barcode_result);
							ActivitiesConnections.instance().getCgmPresentationExtension().setTransmitterId(entry);
							fragment.prepBarcodeExit();
						}
					}
				}
			}
		}

	}
}
