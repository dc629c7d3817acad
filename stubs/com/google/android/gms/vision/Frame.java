// Stand-in for com.google.android.gms.vision.Frame (Play services vision): one camera image handed
// to a Detector, either a Bitmap or NV21 preview bytes (whose first width*height bytes are the
// luminance plane).
package com.google.android.gms.vision;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.nio.ByteBuffer;

public class Frame
{
    private Bitmap m_bitmap;
    private ByteBuffer m_imageData;
    private int m_width;
    private int m_height;

    private Frame()
    {
    }

    public Bitmap getBitmap()
    {
        return m_bitmap;
    }

    /**
     * The luminance of each pixel, 0 (black) to 255, row by row.
     */
    public ByteBuffer getGrayscaleImageData()
    {
        if (m_imageData != null)
        {
            return m_imageData;
        }
        byte[] luminance = new byte[m_width * m_height];
        int[] pixels = new int[m_width * m_height];
        m_bitmap.getPixels(pixels, 0, m_width, 0, 0, m_width, m_height);
        for (int i = 0; i < pixels.length; i++)
        {
            int pixel = pixels[i];
            luminance[i] = (byte) ((Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000);
        }
        return ByteBuffer.wrap(luminance);
    }

    public Metadata getMetadata()
    {
        return new Metadata();
    }

    public class Metadata
    {
        public int getWidth()
        {
            return m_width;
        }

        public int getHeight()
        {
            return m_height;
        }
    }

    public static class Builder
    {
        private final Frame m_frame = new Frame();

        public Builder setBitmap(Bitmap image)
        {
            m_frame.m_bitmap = image;
            m_frame.m_width = image.getWidth();
            m_frame.m_height = image.getHeight();
            return this;
        }

        /**
         * format: android.graphics.ImageFormat.NV21 (the camera preview format) or YV12; both
         * start with the luminance plane.
         */
        public Builder setImageData(ByteBuffer data, int width, int height, int format)
        {
            m_frame.m_imageData = data;
            m_frame.m_width = width;
            m_frame.m_height = height;
            return this;
        }

        public Frame build()
        {
            return m_frame;
        }
    }
}
