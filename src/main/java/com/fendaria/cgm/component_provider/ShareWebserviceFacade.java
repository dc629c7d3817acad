package com.fendaria.cgm.component_provider;

import com.fendaria.cgm.share.webservice.ShareWebservice;

/**
 * A share webservice that sits in front of the real one and passes calls on to it.
 */
public interface ShareWebserviceFacade extends ShareWebservice
{
    void setTarget(ShareWebservice target);
}
