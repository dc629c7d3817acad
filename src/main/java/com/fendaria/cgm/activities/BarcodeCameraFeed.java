/*
 * The fragment adds this feed as its surface callback. Opening the camera when the surface appears
 * starts the preview. Each preview frame is then wrapped for the detector. The camera is released
 * when the surface goes or the fragment's view is destroyed.
 */
package com.fendaria.cgm.activities;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.fendaria.cgm.logging.AppLog;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Shows the back camera's preview on a surface and hands each preview frame to a barcode
 * detector. Started when the surface exists, stopped when it goes.
 */
class BarcodeCameraFeed implements SurfaceHolder.Callback, Camera.PreviewCallback
{
    private final Detector<Barcode> m_detector;
    /**
     * Null while no camera is open. stop checks it, so repeated stops do nothing.
     */
    Camera m_camera;

    BarcodeCameraFeed(Detector<Barcode> detector)
    {
        m_detector = detector;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        try
        {
            // Opens the first back-facing camera. Camera.open returns null when there is none, and
            // throws when the camera is busy or permission is missing.
            m_camera = Camera.open();
            if (m_camera != null)
            {
                m_camera.setPreviewDisplay(holder);
                m_camera.setPreviewCallback(this);
                m_camera.startPreview();
            }
        }
        catch (IOException | RuntimeException e)
        {
            AppLog.e("Barcode", "camera not available: " + e.getMessage());
            // Releases a camera that opened but failed during preview setup.
            stop();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        stop();
    }

    void stop()
    {
        if (m_camera != null)
        {
            // The callback is cleared before the camera is released, so no further frame reaches
            // the detector afterwards.
            m_camera.setPreviewCallback(null);
            m_camera.stopPreview();
            m_camera.release();
            m_camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera)
    {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The frame is described with the current preview size and NV21, the camera's default
        // preview format.
        m_detector.receiveFrame(new Frame.Builder().setImageData(ByteBuffer.wrap(data), size.width, size.height, ImageFormat.NV21).build());
    }
}
