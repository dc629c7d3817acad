package com.crashlytics.android.a;

import android.os.Bundle;

import com.fendaria.cgm.logging.AppLog;
import com.fendaria.cgm.time.DisplayTimestamp;
import com.fendaria.cgm.time.Duration;
import com.fendaria.cgm.model.Glucose;
import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.model.enums.AlgorithmState;
import com.fendaria.cgm.tx.backfill.EgvReading;
import com.fendaria.cgm.tx.backfill.EgvReadingIterator;
import com.fendaria.cgm.tx.backfill.EgvResponse;
import com.fendaria.cgm.tx.mediator.PacketStreamAssembler;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class ab {
	//Member Variables
	private String eventName;
	private Bundle eventParams;
	
	// Don't allow access to default constructor
	private ab() {}
	
	ab(String name, Bundle params) {
		this.eventName = name;
		this.eventParams = params;
	}
	
	public static ArrayList<Glucose> createWithBackfillStream(TransmitterId txId, DisplayTimestamp currentTime, PacketStreamAssembler rxProcPacketStream)
	{
		ArrayList<Glucose> results = new ArrayList<Glucose>();

		// Extract all of the egv reading records if available
		try {
			// A null stream yields an empty list rather than null.
			if (rxProcPacketStream != null) {
				// The stream bytes are read as little-endian.
				ByteBuffer byteBuf = ByteBuffer.wrap(rxProcPacketStream.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
				EgvReadingIterator egvReadingIterator = new EgvReadingIterator(byteBuf);

				while (egvReadingIterator.hasNext()) {
					EgvReading reading = egvReadingIterator.next();
					// Each reading's transmitter time is resolved against currentTime. Backfilled
					// readings carry Duration.Unknown as their marker time.
					results.add(Glucose.createWithTxData(reading.getSequenceNumber(), AlgorithmState.valueOf(reading.getAlgorithmState()), reading.getEgv(), reading.getRate(),
							DisplayTimestamp.create(currentTime, new Duration(reading.getTransmitterTime())), txId, Duration.Unknown, true));
				}
			}

		} catch (Throwable error) {
			AppLog.e("TransmitterBLE", "Failed to parse backfill records", error);
			// Any failure discards the readings already parsed, so callers get either the whole
			// stream or an empty list, never a partial one.
			results = new ArrayList<Glucose>();
		}

		return results;
	}
	
	public static Glucose createWithEgvResponse(TransmitterId txId, DisplayTimestamp currentTime, Duration markerTime, EgvResponse record) {
		// Null inputs return null, not an empty Glucose. markerTime is passed through unchecked.
		if (txId == null || currentTime == null || record == null) {
			return null;
		}

		return Glucose.createWithTxData(record.getSequenceNumber(), AlgorithmState.valueOf(record.getAlgorithmState()),
				record.getEgv(), record.getRate(),
				DisplayTimestamp.create(currentTime, new Duration(record.getTransmitterTime())), txId,
				markerTime, false);
	}
	
	//Attribute Property Getters
	public final String getEventName() {
		return eventName;
	}
	
	public final Bundle getEventParams() {
		return eventParams;
	}

}
