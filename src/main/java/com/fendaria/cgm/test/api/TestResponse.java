package com.fendaria.cgm.test.api;

/**
 * One response line: whether the request succeeded, a message and, on failure, the error.
 */
public final class TestResponse
{
    private final boolean success;
    private final String message;
    private final String error;

    private TestResponse(boolean success, String message, String error) {
        this.success = success;
        this.message = message;
        this.error = error;
    }

    public static TestResponse success(String message) {
        return new TestResponse(true, message, null);
    }

    public static TestResponse failure(String message, Throwable error) {
        return new TestResponse(false, message, String.valueOf(error));
    }
}
