package com.fendaria.cgm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * The calls a bound client makes on the watch face through RemoteService: ambient mode on or off,
 * and watch data as JSON.
 */
public interface WatchFaceCallback extends IInterface
{
    void setAmbientMode(boolean enableAmbientModeValue);

    void setWatchData(String watchDataJSON);

    /**
     * The service side; the binder is the interface itself, so a client in this process calls it
     * directly.
     */
    abstract class Stub extends Binder implements WatchFaceCallback
    {
        @Override
        public IBinder asBinder()
        {
            return this;
        }
    }
}
