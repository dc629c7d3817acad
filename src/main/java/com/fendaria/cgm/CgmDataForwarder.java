package com.fendaria.cgm;

import com.fendaria.cgm.calibration.CgmDataEvent;
import com.fendaria.cgm.calibration.CgmDataListener;

/**
 * Notifies the share and bulk data services of a transmitter communication on every CGM data
 * event.
 */
final class CgmDataForwarder implements CgmDataListener
{
    private CgmApplication app;
    
    CgmDataForwarder(CgmApplication application)
    {
        app = application;
    }
    
    @Override
    public final void evCgmData(CgmDataEvent event)
    {
        app.m_components.getShareService().onTransmitterCommunicationEvent();
        app.m_components.getBulkDataService().onTransmitterCommunicationEvent();
    }
}
