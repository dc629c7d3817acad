package com.fendaria.cgm.test;

/**
 * Thrown on purpose by the test control channel to crash the app; the crash log handler lets it
 * through.
 */
public class InterceptedException extends RuntimeException
{
    public InterceptedException(String message)
    {
        super(message);
    }
}
