// Stand-in for the wearable support library's android.support.wearable.watchface.WatchFaceStyle:
// how the watch host shows a face (peek cards, background, system time, indicators). The values
// are kept as set.
package android.support.wearable.watchface;

import android.app.Service;

public class WatchFaceStyle
{
    private final int m_ambientPeekMode;
    private final int m_backgroundVisibility;
    private final boolean m_showSystemUiTime;
    private final int m_hotwordIndicatorGravity;
    private final int m_statusBarGravity;

    private WatchFaceStyle(Builder builder)
    {
        m_ambientPeekMode = builder.m_ambientPeekMode;
        m_backgroundVisibility = builder.m_backgroundVisibility;
        m_showSystemUiTime = builder.m_showSystemUiTime;
        m_hotwordIndicatorGravity = builder.m_hotwordIndicatorGravity;
        m_statusBarGravity = builder.m_statusBarGravity;
    }

    public static class Builder
    {
        private int m_ambientPeekMode;
        private int m_backgroundVisibility;
        private boolean m_showSystemUiTime;
        private int m_hotwordIndicatorGravity;
        private int m_statusBarGravity;

        /**
         * This stub ignores the service; the library's builder records the service's component
         * name in the style.
         */
        public Builder(Service service)
        {
        }

        public Builder setAmbientPeekMode(int ambientPeekMode)
        {
            m_ambientPeekMode = ambientPeekMode;
            return this;
        }

        public Builder setBackgroundVisibility(int backgroundVisibility)
        {
            m_backgroundVisibility = backgroundVisibility;
            return this;
        }

        public Builder setShowSystemUiTime(boolean showSystemUiTime)
        {
            m_showSystemUiTime = showSystemUiTime;
            return this;
        }

        public Builder setHotwordIndicatorGravity(int hotwordIndicatorGravity)
        {
            m_hotwordIndicatorGravity = hotwordIndicatorGravity;
            return this;
        }

        public Builder setStatusBarGravity(int statusBarGravity)
        {
            m_statusBarGravity = statusBarGravity;
            return this;
        }

        public WatchFaceStyle build()
        {
            return new WatchFaceStyle(this);
        }
    }
}
