/*
 * Bound service that relays ambient-mode changes and JSON watch data to the watch face engine
 * returned by the static getEngine. Each stub call logs its input, forwards it, and then blocks
 * the calling thread for one second.
 */
package com.fendaria.cgm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.fendaria.cgm.logging.AppLog;
import com.fendaria.cgm.presentation_supplement.model.DexWatchData;
import com.fendaria.cgm.time.AppClock;
import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

public class RemoteService extends Service {

	private WatchFaceCallback.Stub serviceStub = new WatchFaceCallback.Stub() {

		@Override
		public void setAmbientMode(boolean enableAmbientModeValue) {
			AppLog.i("Test", (enableAmbientModeValue ? "Enabling" : "Disabling") + " ambient mode!");
			// This relies on the watch face having already created an engine.
			CGMWatchFace.getEngine().onAmbientModeChanged(enableAmbientModeValue);

			pauseOneSecond();
		}

		@Override
		public void setWatchData(String watchDataJSON) {
			AppLog.i("Test", "WatchData received: " + watchDataJSON);
			Gson gson = new Gson();
			DexWatchData watchData = gson.fromJson(watchDataJSON, DexWatchData.class);
			// A null parse result is still passed to the engine, and only the clock offset update
			// below is skipped for it.
			CGMWatchFace.getEngine().onDataUpdated(watchData);

			if (watchData != null)
				AppClock.setTimeOffsetSeconds(watchData.getTimeOffsetSeconds());

			pauseOneSecond();
		}
		
		private void pauseOneSecond(){
			try {
				Thread.sleep(TimeUnit.SECONDS.toMillis(1));
			} catch (InterruptedException e) {
				// An interrupt is rethrown unchecked, so the call fails instead of returning
				// early.
				throw new RuntimeException(e);
			}	
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return serviceStub;
	}
}
