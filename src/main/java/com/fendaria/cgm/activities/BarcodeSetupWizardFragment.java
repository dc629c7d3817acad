/*
 * Reads a transmitter ID from a barcode seen through the camera preview and moves the setup wizard
 * on once one is accepted. onCreateView wires a barcode detector, its processor and a camera feed
 * to the preview surface, and asks for camera permission when it is missing. Frames reach the
 * processor on the detector's thread, and the processor writes m_barcodeResult on the fragment. An
 * accepted ID goes to the presentation extension and prepBarcodeExit detaches the processor, stops
 * the feed and advances the wizard, while an Archer ID only brings up a compatibility dialog.
 * onDestroyView stops the feed and releases the detector.
 */
package com.fendaria.cgm.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.fendaria.cgm.activities.alertdialogs.AlertDialogType;
import com.fendaria.cgm.activities.alertdialogs.FixedAlertDialogCreator;
import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.presentation.model.DexTransmitterId;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.FocusingProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

/**
 * Wizard page that reads the transmitter serial number from the box's barcode with the camera.
 * TransmitterIdBarcodeProcessor looks at the detections; once it has set a transmitter ID the scan
 * stops and the wizard goes on.
 */
public class BarcodeSetupWizardFragment extends SetupWizardFragment
{
    /**
     * The request code matched in onRequestPermissionsResult; an answer carrying any other code is
     * ignored there.
     */
    private static final int REQUEST_CAMERA = 2;

    /**
     * Written by the processor on the detector's thread: it is reset to null for each barcode and
     * then holds that barcode's candidate ID.
     */
    String m_barcodeResult;
    BarcodeDetector m_detector;
    BarcodeCameraFeed m_cameraFeed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
    {
        View view = super.onCreateView(inflater, container, bundle);

        // The formats are not narrowed, so the length, marker and ID checks in the processor are
        // what filter out other barcodes.
        m_detector = new BarcodeDetector.Builder(getContext()).setBarcodeFormats(Barcode.ALL_FORMATS).build();
        // The processor keeps the fragment so that it can write m_barcodeResult and call
        // prepBarcodeExit.
        m_detector.setProcessor(new TransmitterIdBarcodeProcessor(this, m_detector, new Tracker<Barcode>()));
        // The feed takes the preview surface's callbacks, which is why a late permission grant can
        // call its surfaceCreated directly.
        m_cameraFeed = new BarcodeCameraFeed(m_detector);
        ((SurfaceView) view.findViewById(R.id.barcode_preview)).getHolder().addCallback(m_cameraFeed);

        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
        {
            // Asked through the activity, which forwards the answer with this request code.
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // Only one permission was asked, so only the first result is checked; a denial or an empty
        // result leaves the preview off.
        if (requestCode == REQUEST_CAMERA && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            // the surface is already there: start the preview on it
            SurfaceView preview = (SurfaceView) m_view.findViewById(R.id.barcode_preview);
            m_cameraFeed.surfaceCreated(preview.getHolder());
        }
    }

    @Override
    public void onDestroyView()
    {
        // The feed is stopped before the detector is released, so frames stop arriving before the
        // detector goes.
        m_cameraFeed.stop();
        m_detector.release();
        super.onDestroyView();
    }

    /**
     * Called from the detections with the transmitter ID set: the scan stops and the wizard moves
     * to its next page.
     */
    void prepBarcodeExit()
    {
        // Once the processor is detached, later frames no longer reach receiveDetections, so the
        // exit is not triggered again.
        m_detector.setProcessor(null);
        // This runs on the detector's thread, so stopping the camera and changing the page are
        // posted to the UI thread.
        getActivity().runOnUiThread(() ->
        {
            m_cameraFeed.stop();
            setupWizardActivity.onClickPositive(null);
        });
    }

    static class TransmitterIdBarcodeProcessor extends FocusingProcessor<Barcode>
    {
        final BarcodeSetupWizardFragment fragment;

        TransmitterIdBarcodeProcessor(BarcodeSetupWizardFragment fragment, Detector detector, Tracker tracker)
        {
            super(detector, tracker);
            this.fragment = fragment;
        }

        @Override
        public int selectFocus(Detector.Detections<Barcode> detections)
        {
            // receiveDetections is overridden below and scans every detected item itself, so this
            // focus choice is not used by it.
            return 0;
        }

        @Override
        public void receiveDetections(Detector.Detections<Barcode> detections)
        {
            if (detections != null)
            {
                // The array is keyed by detection id, so items are reached through keyAt rather
                // than by position.
                SparseArray<Barcode> detectedItems = detections.getDetectedItems();
                if (detectedItems != null && detectedItems.size() > 0)
                {
                    for (int i = 0; i < detectedItems.size(); ++i)
                    {
                        int key = detectedItems.keyAt(i);
                        Barcode barcode = detectedItems.get(key);
                        if (barcode != null)
                        {
                            String rawValue = barcode.rawValue;
                            boolean isCandidate = true;
                            // A raw value shorter than 28 characters is rejected before the marker
                            // search: a 20-character value is never a candidate.
                            if (rawValue.length() < 28)
                            {
                                isCandidate = false;
                            }

                            // Cleared for each barcode, so a result left from an earlier barcode
                            // in the same batch cannot pass for this one.
                            fragment.m_barcodeResult = null;

                            // the transmitter id is the six characters following the "214" marker
                            while (isCandidate && fragment.m_barcodeResult == null)
                            {
                                // Each pass either clears isCandidate or sets m_barcodeResult, so the
                                // loop ends after one pass.
                                if (rawValue.indexOf("214") < 0)
                                {
                                    isCandidate = false;
                                }
                                else if (rawValue.length() >= rawValue.indexOf("214") + 8)
                                {
                                    rawValue = rawValue.substring(rawValue.indexOf("214") + 2);
                                    fragment.m_barcodeResult = rawValue.substring(0, 6);
                                }

                                // A result that fails the transmitter ID check rejects this
                                // barcode and ends the loop.
                                if (!DexTransmitterId.isTransmitterIdValid(fragment.m_barcodeResult))
                                {
                                    isCandidate = false;
                                }
                            }

                            // An accepted Archer ID shows the compatibility dialog (on the UI thread,
                            // since detections arrive on the detector's thread) and stops scanning the
                            // rest of this batch.
                            if (isCandidate && (new TransmitterId(fragment.m_barcodeResult)).isTransmitterIdArcher())
                            {
                                final android.app.Activity activity = fragment.getActivity();
                                activity.runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        FixedAlertDialogCreator.createDialogForFixedAlert(activity, AlertDialogType.TransmitterCompatibility, null);
                                    }
                                });
                                // Leaves the loop over the batch, so no later barcode in it can be
                                // accepted after the dialog.
                                break;
                            }

                            if (isCandidate)
                            {
                                DexTransmitterId entry = new DexTransmitterId(fragment.m_barcodeResult);
                                // The ID is stored through the presentation extension before the
                                // page is left, so the next wizard page can find it.
                                ActivitiesConnections.instance().getCgmPresentationExtension().setTransmitterId(entry);
                                fragment.prepBarcodeExit();
                            }
                        }
                    }
                }
            }

        }
    }
}
