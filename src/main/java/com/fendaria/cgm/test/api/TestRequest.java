package com.fendaria.cgm.test.api;

import com.google.gson.JsonElement;

/**
 * One request line: the name of the request and its JSON payload.
 */
public final class TestRequest
{
    private String request;
    private JsonElement payload;

    public String getRequest() {
        return request;
    }

    public JsonElement getPayload() {
        return payload;
    }
}
