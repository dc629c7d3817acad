/*
 * The barcode detector hands each frame's barcodes to onBarcode on the detector's thread, while
 * BarcodeCameraFeed, registered as the preview surface's callback, drives the camera into the
 * detector. The first value that passes the marker and transmitter id checks detaches the
 * processor, then on the UI thread stops the feed and returns the serial number. Camera permission
 * is asked for at creation, and when it is granted the feed is started by hand through
 * surfaceCreated.
 */
package com.fendaria.cgm.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceView;
import android.view.View;

import com.fendaria.cgm.presentation.model.DexTransmitterId;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

/**
 * Reads the transmitter serial number from the box's barcode with the camera: the six characters
 * from the second character of the "214" marker on, as the setup wizard's scan takes them. Returns
 * RESULT (true) and BARCODE (the serial number) once a valid one is read.
 */
public class ScanBarcodeActivity extends Activity
{
    /**
     * The request code matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA = 1;

    BarcodeDetector m_detector;
    private BarcodeCameraFeed m_cameraFeed;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_scanner);

        m_detector = new BarcodeDetector.Builder(this).setBarcodeFormats(Barcode.ALL_FORMATS).build();
        m_detector.setProcessor(new Detector.Processor<Barcode>()
        {
            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections)
            {
                // Each barcode found in the frame is tried in turn.
                for (int i = 0; i < detections.getDetectedItems().size(); i++)
                {
                    onBarcode(detections.getDetectedItems().valueAt(i).rawValue);
                }
            }

            @Override
            public void release()
            {
            }
        });
        // As the surface's callback, the feed starts the camera once the preview surface exists.
        m_cameraFeed = new BarcodeCameraFeed(m_detector);
        ((SurfaceView) findViewById(R.id.barcode_preview)).getHolder().addCallback(m_cameraFeed);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        if (requestCode == REQUEST_CAMERA && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            // The surface may already exist when the permission arrives, so its creation callback
            // is replayed with the current holder to start the camera.
            m_cameraFeed.surfaceCreated(((SurfaceView) findViewById(R.id.barcode_preview)).getHolder());
        }
    }

    @Override
    protected void onDestroy()
    {
        // The feed is stopped first, as it passes frames to the detector that is released next.
        m_cameraFeed.stop();
        m_detector.release();
        super.onDestroy();
    }

    public void onClickCancel(View view)
    {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void onBarcode(String rawValue)
    {
        // Only the first "214" counts. E.g. "00214ABCDEF9": the marker is at 2, the length 12
        // reaches 2 + 8 = 10, and substring(4, 10) gives "4ABCDE", the six characters from the
        // marker's second character on.
        int marker = rawValue.indexOf("214");
        if (marker < 0 || rawValue.length() < marker + 8)
        {
            return;
        }
        final String serialNumber = rawValue.substring(marker + 2, marker + 8);
        if (!DexTransmitterId.isTransmitterIdValid(serialNumber))
        {
            return;
        }
        // Detaching the processor keeps later frames from producing a second result while the
        // finish is pending.
        m_detector.setProcessor(null);
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                m_cameraFeed.stop();
                setResult(RESULT_OK, new Intent().putExtra("RESULT", true).putExtra("BARCODE", serialNumber));
                finish();
            }
        });
    }
}
