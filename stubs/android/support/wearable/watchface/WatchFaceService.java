// Stand-in for the wearable support library's android.support.wearable.watchface.WatchFaceService:
// a wallpaper service whose engine the watch host tells of ambient mode, screen shape, display
// properties and the minute tick. Here a test plays the host by calling those methods.
package android.support.wearable.watchface;

import android.os.Bundle;
import android.service.wallpaper.WallpaperService;
import android.view.WindowInsets;

public abstract class WatchFaceService extends WallpaperService
{
    /**
     * Key of the boolean display property: the screen has fewer bits per pixel in ambient mode.
     */
    public static final String PROPERTY_LOW_BIT_AMBIENT = "low_bit_ambient";

    public class Engine extends WallpaperService.Engine
    {
        private WatchFaceStyle m_watchFaceStyle;

        public void onAmbientModeChanged(boolean inAmbientMode)
        {
        }

        public void onApplyWindowInsets(WindowInsets insets)
        {
        }

        public void onPropertiesChanged(Bundle properties)
        {
        }

        public void onTimeTick()
        {
        }

        public void setWatchFaceStyle(WatchFaceStyle watchFaceStyle)
        {
            m_watchFaceStyle = watchFaceStyle;
        }
    }
}
