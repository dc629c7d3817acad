package com.fendaria.cgm.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

/**
 * Wizard page that reads the transmitter serial number from the box's barcode with the camera.
 * BarcodeSetupWizardFragment$1 looks at the detections; once it has set a transmitter ID the scan
 * stops and the wizard goes on.
 */
public class BarcodeSetupWizardFragment extends SetupWizardFragment
{
    private static final int REQUEST_CAMERA = 2;

    String barcode_result;
    BarcodeDetector m_detector;
    BarcodeCameraFeed m_cameraFeed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
    {
        View view = super.onCreateView(inflater, container, bundle);

        m_detector = new BarcodeDetector.Builder(getContext()).setBarcodeFormats(Barcode.ALL_FORMATS).build();
        m_detector.setProcessor(new BarcodeSetupWizardFragment$1(this, m_detector, new Tracker<Barcode>()));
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
        m_detector.setProcessor(null);
        // A lambda, not an anonymous class: BarcodeSetupWizardFragment$1 is the name of the
        // detections processor.
        getActivity().runOnUiThread(() ->
        {
            m_cameraFeed.stop();
            setupWizardActivity.onClickPositive(null);
        });
    }
}
