/*
 * Builds raw transmitter messages and the connection JSON that SimulatedCommunicator consumes, so
 * tests can play a transmitter. message packs typed fields in little-endian order and seals them
 * with a CRC; egv, calBounds and the response helpers fix field layouts. json joins one reading
 * with the version messages, calibration bounds and any command responses, and connect and
 * connectWithBackfill parse that into SimTxConnect. Transmitter time is always derived as TX_START
 * plus the display seconds since the session start.
 */
package com.fendaria.cgm.calibration;

import com.fendaria.cgm.test.SimulatedCommunicator;
import com.fendaria.cgm.test.api.SimConnectCreateRequest;
import com.fendaria.cgm.test.api.SimTxConnect;
import com.fendaria.cgm.tx.backfill.CrcCalculator;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Test data: raw transmitter responses as the transmitter sends them (little-endian, CRC-16 in
 * the last two bytes), put together as the control channel's JSON would give them to
 * SimulatedCommunicator.
 */
public final class SimulatedTransmitter
{
    /**
     * Transmitter seconds at the display's session start; every transmitter time and sequence
     * number here is derived from it.
     */
    public static final long TX_START = 100_000;

    private SimulatedTransmitter()
    {
    }

    /**
     * The fields come as width and value pairs: width 1 writes a byte, 2 a short, and anything
     * else a four-byte int, each narrowed by a cast. The size must leave exactly two bytes after
     * the fields; message(5, 1, a, 1, b, 1, c) fills bytes 0 to 2, and the CRC goes into bytes 3
     * and 4. More fields than fit make a put throw.
     */
    static byte[] message(int size, int... fields)
    {
        ByteBuffer buffer = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < fields.length; i += 2)
        {
            if (fields[i] == 1) { buffer.put((byte) fields[i + 1]); }
            else if (fields[i] == 2) { buffer.putShort((short) fields[i + 1]); }
            else { buffer.putInt(fields[i + 1]); }
        }
        // The CRC covers the first size - 2 bytes and is written at an absolute index, so it lands
        // in the last two bytes whatever the current write position is.
        buffer.putShort(size - 2, (short) CrcCalculator.calculate(buffer, size - 2));
        return buffer.array();
    }

    static byte[] egv(long sequenceNumber, long transmitterTime, int egv, int algorithmState, double rate)
    {
        // The rate is stored in tenths and rounded: 1.5 becomes 15, and -0.04 becomes 0. The
        // sequence number and time are narrowed to int.
        return message(16, 1, 49, 1, 0, 4, (int) sequenceNumber, 4, (int) transmitterTime, 2, egv, 1, algorithmState, 1, (int) Math.round(rate * 10));
    }

    /** bgWeight 30 %, error1 bound 40, error0 bound 350, linearity 40..400. */
    static byte[] calBounds()
    {
        return message(19, 1, 47, 1, 0, 1, 30, 2, 40, 2, 350, 2, 40, 2, 400, 2, 0, 4, 0);
    }

    static byte[] startResponse(int applicationStatus) { return message(5, 1, 39, 1, 0, 1, applicationStatus); }

    static byte[] stopResponse(long stopTime) { return message(9, 1, 41, 1, 0, 1, 0, 4, (int) stopTime); }

    static byte[] calibrationResponse(int applicationStatus) { return message(5, 1, 53, 1, 0, 1, applicationStatus); }

    /**
     * One connection at display time now and transmitter time TX_START + seconds since start,
     * with its reading taken at that moment.
     */
    public static SimTxConnect connect(long now, long start, int egvValue, int algorithmState, double rate, byte[]... commandResponses)
    {
        return new Gson().fromJson(json(now, start, egvValue, algorithmState, rate, commandResponses), SimTxConnect.class);
    }

    /**
     * A connection that also brings the readings the display missed at the given display times.
     */
    public static SimTxConnect connectWithBackfill(long now, long start, int egvValue, String transmitterId, long... backfillTimes)
    {
        JsonObject json = json(now, start, egvValue, 6, 0);
        JsonArray records = new JsonArray();
        for (long time : backfillTimes)
        {
            JsonObject record = new JsonObject();
            // Backfilled sequence numbers use the same rule as live readings, transmitter time
            // divided by 300, so a record at START + 600 gets 100600 / 300 = 335.
            record.addProperty("sequenceNumber", (TX_START + time - start) / 300);
            record.addProperty("algorithmState", "InCalibration");
            record.addProperty("glucoseValue", egvValue);
            record.addProperty("trendRate", 0.0);
            record.addProperty("systemTimestamp", time);
            record.addProperty("transmitterTimeStamp", TX_START + time - start);
            record.addProperty("transmitterID", transmitterId);
            record.addProperty("sessionSignature", TX_START);
            record.addProperty("wasBackfilled", true);
            records.add(record);
        }
        json.add("backfilledRecords", records);
        return new Gson().fromJson(json, SimTxConnect.class);
    }

    private static JsonObject json(long now, long start, int egvValue, int algorithmState, double rate, byte[]... commandResponses)
    {
        // For example, now = START + 300 gives transmitter time 100300 and sequence number 100300
        // / 300 = 334.
        long transmitterTime = TX_START + (now - start);
        JsonObject json = new JsonObject();
        json.addProperty("systemTime", now);
        json.addProperty("transmitterTime", transmitterTime);
        json.addProperty("sessionSignature", TX_START);
        Gson gson = new Gson();
        // Byte arrays go through toJsonTree, so each message travels as a JSON array of numbers.
        json.add("egv", gson.toJsonTree(egv(transmitterTime / 300, transmitterTime, egvValue, algorithmState, rate)));
        json.add("calBounds", gson.toJsonTree(calBounds()));
        json.add("transmitterVersion", gson.toJsonTree(message(19, 1, 75, 1, 0, 4, 0x01020304, 4, 12345, 1, 2, 2, 30, 2, 112, 2, 90)));
        json.add("transmitterVersionExtended", gson.toJsonTree(message(10, 1, 83, 1, 0, 2, 10, 4, 0)));
        json.add("firmwareVersion", gson.toJsonTree(message(19, 1, 33, 1, 0, 4, 0x01000000, 4, 0x02000000, 1, 3, 4, 0x03000000, 2, 7)));
        json.add("commandResponses", gson.toJsonTree(commandResponses));
        // Present but empty here; connectWithBackfill replaces it with its own array of records.
        json.add("backfilledRecords", new JsonArray());
        return json;
    }

    /** The commands the app would send on the transmitter's next connection, at display time now. */
    public static int pendingCommands(SimulatedCommunicator simulator, long now, long start)
    {
        // The request carries the display time and the matching transmitter time; the result is
        // the size of the commands array in the simulator's response, read back through Gson.
        JsonObject request = new JsonObject();
        request.addProperty("displayTime", now);
        request.addProperty("transmitterTime", TX_START + now - start);
        Object response = simulator.simulateConnectionCreate(new Gson().fromJson(request, SimConnectCreateRequest.class));
        return new Gson().toJsonTree(response).getAsJsonObject().getAsJsonArray("commands").size();
    }
}
