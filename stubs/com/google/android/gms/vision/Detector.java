// Stand-in for com.google.android.gms.vision.Detector (Play services vision): the caller feeds
// frames with receiveFrame; each is run through detect and the result handed to the processor.
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T>
{
    private Processor<T> m_processor;

    public abstract SparseArray<T> detect(Frame frame);

    public boolean isOperational()
    {
        return true;
    }

    public void setProcessor(Processor<T> processor)
    {
        m_processor = processor;
    }

    public void receiveFrame(Frame frame)
    {
        SparseArray<T> items = detect(frame);
        Processor<T> processor = m_processor;
        // With no processor set, this stub drops the detections, while the library's receiveFrame
        // throws IllegalStateException.
        if (processor != null)
        {
            processor.receiveDetections(new Detections<T>(items, frame.getMetadata(), isOperational()));
        }
    }

    public void release()
    {
        Processor<T> processor = m_processor;
        m_processor = null;
        if (processor != null)
        {
            processor.release();
        }
    }

    public boolean setFocus(int id)
    {
        return true;
    }

    public static class Detections<T>
    {
        private final SparseArray<T> m_items;
        private final Frame.Metadata m_metadata;
        private final boolean m_operational;

        public Detections(SparseArray<T> items, Frame.Metadata metadata, boolean operational)
        {
            m_items = items;
            m_metadata = metadata;
            m_operational = operational;
        }

        public SparseArray<T> getDetectedItems()
        {
            return m_items;
        }

        public Frame.Metadata getFrameMetadata()
        {
            return m_metadata;
        }

        public boolean detectorIsOperational()
        {
            return m_operational;
        }
    }

    public interface Processor<T>
    {
        void receiveDetections(Detections<T> detections);

        void release();
    }
}
