package com.fendaria.cgm.tx.backfill;

import com.fendaria.cgm.model.CalBounds;
import com.fendaria.cgm.time.TransmitterSyncTime;
import com.fendaria.cgm.time.TransmitterTime;

public class CalBoundsFactory {
	// Don't allow access to default constructor
	private CalBoundsFactory() {}

	/**
	 * A null response gives null. The last calibration time is resolved against currentTime.
	 */
	public static CalBounds create(CalBoundsResponse response, TransmitterSyncTime currentTime) {
		if (response == null) {
			return null;
		}

		return new CalBounds(response.getCalBoundError1(), response.getCalBoundError0(),
				response.getCalBoundMin(), response.getCalBoundMax(),
				response.getBgWeight(), response.getLastBloodGlucose(),
				TransmitterSyncTime.create(currentTime, new TransmitterTime(response.getLastCalibrationTime())));
	}
}
