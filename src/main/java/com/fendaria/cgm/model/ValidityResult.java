package com.fendaria.cgm.model;

/**
 * The app-compatibility server's answer: Validity is "ValidEnvironment" or
 * "InvalidUnsupportedEnvironment"; MessageId is the UUID of a message to show, all zeros for none.
 */
public class ValidityResult
{
    private String Validity;
    private String MessageId;

    public String getValidity()
    {
        return Validity;
    }

    public void setValidity(String validity)
    {
        Validity = validity;
    }

    public String getMessageId()
    {
        return MessageId;
    }
}
