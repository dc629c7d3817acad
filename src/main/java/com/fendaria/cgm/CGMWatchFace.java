/*
 * Runs a canvas watch face that draws readings supplied by a data reader. onCreate builds a
 * DrawingManager and a DataReader, registers the engine as the reader's update delegate, loads
 * data and starts a redraw loop aligned to whole minutes. Google API connection and data-layer
 * callbacks are passed straight to the reader, and new readings come back through onDataUpdated,
 * which hands them to the drawer and calls invalidate so onDraw repaints. Ambient mode, screen
 * shape and low-bit properties are forwarded to the drawer, and the created engine is kept in a
 * static field so other classes can reach it.
 */
package com.fendaria.cgm;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

import com.fendaria.cgm.presentation_supplement.model.DexWatchData;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEventBuffer;

public class CGMWatchFace extends CanvasWatchFaceService {

	/**
	 * Overwritten on each onCreateEngine call, so it refers to the most recently created engine
	 * and is null before the first one.
	 */
	private static WatchFaceEngine engine;

	public static WatchFaceEngine getEngine() {
		return engine;
	}

	@Override
	public Engine onCreateEngine() {
		engine = new WatchFaceEngine();
		return engine;
	}

	public class WatchFaceEngine extends CanvasWatchFaceService.Engine implements DataUpdateDelegate, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, DataApi.DataListener {

		private DataReader m_dataReader;
		private DrawingManager m_watchFaceDrawer;
		private Handler timeHandler = new Handler();

		public WatchFaceEngine() {
		}

		private void refreshTime() {
			// Redraw at the start of the next full minute, then reschedule
			long timeMs = System.currentTimeMillis();
			// Waits until the next whole minute: at 12:00:45.300, timeMs % 60000 is 45300, so
			// delayMs is 14700 and the run fires at 12:01:00.000.
			long delayMs = 1 * 60 * 1000
					- timeMs % (1 * 60 * 1000);
			timeHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					invalidate();

					// Rescheduling from inside the runnable keeps the loop going until onDestroy
					// clears the handler.
					refreshTime();
				}
			}, delayMs);
		}

		@Override
		public void onAmbientModeChanged(boolean inAmbientMode) {
			super.onAmbientModeChanged(inAmbientMode);

			// The drawer and reader are only created in onCreate, so these forwarding callbacks
			// depend on onCreate having run first.
			m_watchFaceDrawer.setAmbientMode(inAmbientMode);

			invalidate();
		}

		@Override
		public void onApplyWindowInsets(WindowInsets insets) {
			super.onApplyWindowInsets(insets);

			m_watchFaceDrawer.setShape(insets.isRound());
		}

		@Override
		public void onConnected(Bundle bundle) {
			m_dataReader.onConnected(bundle);
		}

		@Override
		public void onConnectionFailed(ConnectionResult result) {
			m_dataReader.onConnectionFailed(result);
		}

		@Override
		public void onConnectionSuspended(int cause) {
			m_dataReader.onConnectionSuspended(cause);
		}

		@Override
		public void onCreate(SurfaceHolder holder) {
			super.onCreate(holder);

			setWatchFaceStyle(new WatchFaceStyle.Builder(CGMWatchFace.this).setAmbientPeekMode(1).setBackgroundVisibility(0)
					.setShowSystemUiTime(false).setHotwordIndicatorGravity(Gravity.TOP | Gravity.END).setStatusBarGravity(Gravity.TOP | Gravity.START).build());

			m_watchFaceDrawer = new DrawingManager(getApplicationContext());
			m_dataReader = new DataReader(getApplicationContext());
			// The delegate is registered before loadData so that any update the load produces can
			// reach onDataUpdated.
			m_dataReader.addDataUpdateDelegate(this);
			m_dataReader.loadData();

			refreshTime();
		}

		@Override
		public void onDataChanged(DataEventBuffer dataEvents) {
			m_dataReader.onDataChanged(dataEvents);
		}

		@Override
		public void onDataUpdated(DexWatchData watchData) {
			m_watchFaceDrawer.setWatchData(watchData);

			invalidate();
		}

		@Override
		public void onDestroy() {
			m_dataReader.tearDown();
			// A null token removes every pending runnable, which stops the minute loop.
			timeHandler.removeCallbacksAndMessages(null);

			super.onDestroy();
		}

		@Override
		public void onDraw(Canvas canvas, Rect bounds) {
			m_watchFaceDrawer.draw(canvas);
		}

		@Override
		public void onPropertiesChanged(Bundle properties) {
			super.onPropertiesChanged(properties);

			// Falls back to false when the properties do not contain the key.
			boolean lowBitAmbient = properties.getBoolean(PROPERTY_LOW_BIT_AMBIENT, false);
			m_watchFaceDrawer.setLowBitAmbient(lowBitAmbient);
		}

		@Override
		public void onTimeTick() {
			super.onTimeTick();

			invalidate();
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);

			// Becoming visible triggers a fresh data request, while being hidden does nothing.
			if (visible)
				m_dataReader.askForData();
		}
	}
}
