/*
 * Turns one named test request into a single call on the simulated communicator, the static
 * AppClock or the mock share webservice, and wraps the outcome in a TestResponse. Typed payloads
 * go through the shared Gson into test API classes. The others are read as JSON objects with a
 * seconds or available key. Only the three communicator calls that hand back a value fill the
 * response message. Every other known request answers success with a null message.
 */
package com.fendaria.cgm.test;

import com.fendaria.cgm.model.GsonFactory;
import com.fendaria.cgm.test.api.SimConnectCreateRequest;
import com.fendaria.cgm.test.api.SimTxConnect;
import com.fendaria.cgm.test.api.SimTxConnectError;
import com.fendaria.cgm.test.api.TestDispatcher;
import com.fendaria.cgm.test.api.TestRequest;
import com.fendaria.cgm.test.api.TestResponse;
import com.fendaria.cgm.time.AppClock;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

/**
 * Answers the control channel's requests with the SimulatedCommunicator's simulate* calls, the
 * AppClock's offsets and the MockShareWebservice's outage flags. A request's result, if it has one, is the JSON message of the success
 * response. "crash" throws an InterceptedException, which ends the app on purpose.
 */
public final class SimulatorDispatcher implements TestDispatcher
{
    /**
     * Both collaborators are set once by the constructor and used by every later dispatch.
     */
    private final SimulatedCommunicator m_communicator;
    private final MockShareWebservice m_shareWebservice;

    public SimulatorDispatcher(SimulatedCommunicator communicator, MockShareWebservice shareWebservice)
    {
        m_communicator = communicator;
        m_shareWebservice = shareWebservice;
    }

    /**
     * Reads the seconds key as a long, so {"seconds": 90} gives 90. A payload that is not a JSON
     * object, or that lacks the key, throws, and dispatch lets that exception escape.
     */
    private static long seconds(JsonElement payload)
    {
        return payload.getAsJsonObject().get("seconds").getAsLong();
    }

    /**
     * Same shape as seconds, for the available boolean key.
     */
    private static boolean available(JsonElement payload)
    {
        return payload.getAsJsonObject().get("available").getAsBoolean();
    }

    @Override
    public TestResponse dispatch(TestRequest request)
    {
        Gson gson = GsonFactory.get();
        JsonElement payload = request.getPayload();
        Object result = null;
        // Switching on a null request name throws NullPointerException. No case catches
        // exceptions, so a bad payload or a failing call ends dispatch by throwing, not with a
        // failure response.
        switch (request.getRequest())
        {
            case "simulateConnectionCreate":
                result = m_communicator.simulateConnectionCreate(gson.fromJson(payload, SimConnectCreateRequest.class));
                break;
            case "simulateConnectionSuccess":
                m_communicator.simulateConnectionSuccess(gson.fromJson(payload, SimTxConnect.class));
                break;
            case "simulateConnectionError":
                m_communicator.simulateConnectionError(gson.fromJson(payload, SimTxConnectError.class));
                break;
            case "simulateIncompatibleTransmitter":
                m_communicator.simulateIncompatibleTransmitter();
                break;
            case "simulateInterval":
                m_communicator.simulateInterval();
                break;
            case "getConnectionErrorCount":
                result = m_communicator.getConnectionErrorCount();
                break;
            case "getLastConnectionSuccessTime":
                result = m_communicator.getLastConnectionSuccessTime();
                break;
            case "setTimeOffsetSeconds":
                AppClock.setTimeOffsetSeconds(seconds(payload));
                break;
            case "addTimeOffsetSeconds":
                AppClock.addTimeOffsetSeconds(seconds(payload));
                break;
            case "setFixedTimeSeconds":
                AppClock.setFixedTimeSeconds(seconds(payload));
                break;
            case "removeFixedTime":
                AppClock.removeFixedTime();
                break;
            case "resetTime":
                AppClock.reset();
                break;
            case "setInternetAvailable":
                m_shareWebservice.setInternetAvailable(available(payload));
                break;
            case "setServerAvailable":
                m_shareWebservice.setServerAvailable(available(payload));
                break;
            case "mockServerLockout":
                m_shareWebservice.mockServerLockout();
                break;
            // Nothing here catches it, so the exception leaves dispatch on the caller's thread.
            case "crash":
                throw new InterceptedException("Crash requested by the test control channel");
            default:
                // Unknown names return at once and skip the JSON step. No Throwable is passed, so
                // the response's error field becomes the text "null".
                return TestResponse.failure("Unknown request: " + request.getRequest(), null);
        }
        // A non-null result is serialized with the same Gson, so a count of 3 becomes the message
        // "3". A null result gives a null message.
        return TestResponse.success(result == null ? null : gson.toJson(result));
    }
}
