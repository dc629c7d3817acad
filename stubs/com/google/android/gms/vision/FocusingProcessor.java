// Stand-in for com.google.android.gms.vision.FocusingProcessor (Play services vision): picks one
// detected item with selectFocus and follows it with the tracker until it is missing for more than
// the allowed number of frames.
package com.google.android.gms.vision;

import android.util.SparseArray;

/**
 * Focus is taken only if the chosen id is among the items and setFocus accepts it; each sighting
 * resets the gap count, each miss within the limit calls onMissing, and a null tracker is skipped.
 */
public abstract class FocusingProcessor<T> implements Detector.Processor<T>
{
    private final Detector<T> m_detector;
    private final Tracker<T> m_tracker;
    private int m_maxGapFrames = 3;
    private int m_gapFrames = 0;
    private Integer m_focusId;

    public FocusingProcessor(Detector<T> detector, Tracker<T> tracker)
    {
        m_detector = detector;
        m_tracker = tracker;
    }

    public abstract int selectFocus(Detector.Detections<T> detections);

    protected void setMaxGapFrames(int maxGapFrames)
    {
        m_maxGapFrames = maxGapFrames;
    }

    @Override
    public void receiveDetections(Detector.Detections<T> detections)
    {
        SparseArray<T> items = detections.getDetectedItems();
        if (m_focusId == null)
        {
            if (items == null || items.size() == 0)
            {
                return;
            }
            int id = selectFocus(detections);
            if (items.get(id) == null || !m_detector.setFocus(id))
            {
                return;
            }
            m_focusId = id;
            m_gapFrames = 0;
            if (m_tracker != null)
            {
                m_tracker.onNewItem(id, items.get(id));
                m_tracker.onUpdate(detections, items.get(id));
            }
            return;
        }
        T item = items != null ? items.get(m_focusId) : null;
        if (item != null)
        {
            m_gapFrames = 0;
            if (m_tracker != null)
            {
                m_tracker.onUpdate(detections, item);
            }
        }
        else if (++m_gapFrames > m_maxGapFrames)
        {
            m_focusId = null;
            if (m_tracker != null)
            {
                m_tracker.onDone();
            }
        }
        else if (m_tracker != null)
        {
            m_tracker.onMissing(detections);
        }
    }

    @Override
    public void release()
    {
        if (m_focusId != null && m_tracker != null)
        {
            m_tracker.onDone();
        }
        m_focusId = null;
    }
}
