package com.fendaria.cgm.test.api;

/**
 * Carries out one test request and answers it.
 */
public interface TestDispatcher
{
    TestResponse dispatch(TestRequest request);
}
