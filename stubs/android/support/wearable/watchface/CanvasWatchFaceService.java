// Stand-in for the wearable support library's
// android.support.wearable.watchface.CanvasWatchFaceService: a watch face drawn on a Canvas.
// invalidate() asks for a draw on the main thread: the engine locks a canvas from the SurfaceHolder
// given to onCreate (a test may give one over a Bitmap), calls onDraw and posts the canvas.
package android.support.wearable.watchface;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

public class CanvasWatchFaceService extends WatchFaceService
{
    @Override
    public Engine onCreateEngine()
    {
        return new Engine();
    }

    public class Engine extends WatchFaceService.Engine
    {
        private final Handler m_mainHandler = new Handler(Looper.getMainLooper());
        private SurfaceHolder m_surfaceHolder;
        private boolean m_drawRequested;

        @Override
        public void onCreate(SurfaceHolder holder)
        {
            super.onCreate(holder);
            m_surfaceHolder = holder;
        }

        /**
         * Requests made before the draw runs are answered by one draw.
         */
        public void invalidate()
        {
            synchronized (this)
            {
                if (m_drawRequested)
                {
                    return;
                }
                m_drawRequested = true;
            }
            m_mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    synchronized (Engine.this)
                    {
                        m_drawRequested = false;
                    }
                    draw();
                }
            });
        }

        private void draw()
        {
            if (m_surfaceHolder == null)
            {
                return;
            }
            Canvas canvas = m_surfaceHolder.lockCanvas();
            if (canvas == null)
            {
                return;
            }
            try
            {
                onDraw(canvas, m_surfaceHolder.getSurfaceFrame());
            }
            finally
            {
                m_surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }

        public void onDraw(Canvas canvas, Rect bounds)
        {
        }
    }
}
