/*
 * Listener registered on the CGM provider that, for every data update, notifies the share and
 * bulk-data services of transmitter communication through the application's m_components; the
 * event's contents are not read.
 */
package com.fendaria.cgm;

import com.fendaria.cgm.cgmp.CgmProvider.CgmDataUpdateCallback;
import com.fendaria.cgm.cgmp.EvCgmDataUpdate;

final class CgmDataForwarder implements CgmDataUpdateCallback
{
    private CgmApplication app;
    
    CgmDataForwarder(CgmApplication application)
    {
        app = application;
    }
    
    @Override
    public final void evCgmData(EvCgmDataUpdate event)
    {
        app.m_components.getShareService().onTransmitterCommunicationEvent();
        app.m_components.getBulkDataService().onTransmitterCommunicationEvent();
    }
}
