/*
 * Builds Glucose model objects from transmitter data, either a batch from an assembled backfill
 * packet stream or a single one from an EGV response. Both paths convert each reading's
 * transmitter time with TransmitterSyncTime.create against the supplied current sync time and
 * attach the transmitter id. Backfill readings get TransmitterTime.Unknown and true as the final
 * argument, while single responses keep the caller's marker time and pass false.
 */
package com.fendaria.cgm.tx.backfill;

import com.fendaria.cgm.logging.AppLog;
import com.fendaria.cgm.time.TransmitterSyncTime;
import com.fendaria.cgm.time.TransmitterTime;
import com.fendaria.cgm.model.Glucose;
import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.model.enums.AlgorithmState;
import com.fendaria.cgm.tx.mediator.PacketStreamAssembler;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class GlucoseFactory {
	// Don't allow access to default constructor
	private GlucoseFactory() {}
	
	/**
	 * Returns an empty list, never null, when the stream is null or parsing fails.
	 */
	public static ArrayList<Glucose> createWithBackfillStream(TransmitterId txId, TransmitterSyncTime currentTime, PacketStreamAssembler backfillStream)
	{
		ArrayList<Glucose> results = new ArrayList<Glucose>();

		// Extract all of the egv reading records if available
		try {
			if (backfillStream != null) {
				// The whole assembled stream is read as little-endian before records are iterated.
				ByteBuffer byteBuf = ByteBuffer.wrap(backfillStream.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
				EgvReadingIterator egvReadingIterator = new EgvReadingIterator(byteBuf);

				while (egvReadingIterator.hasNext()) {
					EgvReading reading = egvReadingIterator.next();
					// Each reading's transmitter time is resolved against currentTime. Backfilled
					// readings carry TransmitterTime.Unknown as their marker time.
					results.add(Glucose.createWithTxData(reading.getSequenceNumber(), AlgorithmState.valueOf(reading.getAlgorithmState()), reading.getEgv(), reading.getRate(),
							TransmitterSyncTime.create(currentTime, new TransmitterTime(reading.getTransmitterTime())), txId, TransmitterTime.Unknown, true));
				}
			}

		} catch (Throwable error) {
			AppLog.e("TransmitterBLE", "Failed to parse backfill records", error);
			// Discarding the list means one bad record drops every reading parsed before it too.
			results = new ArrayList<Glucose>();
		}

		return results;
	}
	
	public static Glucose createWithEgvResponse(TransmitterId txId, TransmitterSyncTime currentTime, TransmitterTime markerTime, EgvResponse record) {
		// markerTime is not checked and is passed on as given.
		if (txId == null || currentTime == null || record == null) {
			return null;
		}

		return Glucose.createWithTxData(record.getSequenceNumber(), AlgorithmState.valueOf(record.getAlgorithmState()),
				record.getEgv(), record.getRate(),
				TransmitterSyncTime.create(currentTime, new TransmitterTime(record.getTransmitterTime())), txId,
				markerTime, false);
	}

}
