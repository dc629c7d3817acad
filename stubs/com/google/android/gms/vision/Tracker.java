// Stand-in for com.google.android.gms.vision.Tracker (Play services vision): follows one detected
// item over frames. Every callback does nothing unless overridden.
package com.google.android.gms.vision;

public class Tracker<T>
{
    public void onNewItem(int id, T item)
    {
    }

    public void onUpdate(Detector.Detections<T> detections, T item)
    {
    }

    public void onMissing(Detector.Detections<T> detections)
    {
    }

    public void onDone()
    {
    }
}
