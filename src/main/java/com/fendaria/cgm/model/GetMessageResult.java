package com.fendaria.cgm.model;

/**
 * A message from the app-compatibility server, in the culture it was asked for.
 */
public class GetMessageResult
{
    private String Message;

    public String getMessage()
    {
        return Message;
    }
}
