package com.fendaria.cgm.share.webservice.jsonobjects;

/**
 * A contact as the share server returns it.
 */
public class ContactInfo {
    public String Email;
}
