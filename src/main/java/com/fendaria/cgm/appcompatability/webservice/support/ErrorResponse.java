package com.fendaria.cgm.appcompatability.webservice.support;

/**
 * Error body a server sends: {"Code":"<ErrorType name>","Message":"..."}.
 */
public class ErrorResponse {
    public String Code;

    public String Message;
}
