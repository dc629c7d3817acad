package com.fendaria.cgm.bulkdata;

/**
 * The events on which the app's data goes to the bulk-data server. Each returns at once; the
 * upload runs in the background.
 */
public interface BulkDataService
{
    void onTransmitterCommunicationEvent();

    void initializeCgmSystemReset();

    void onFatalException();

    void onContactTechSupport();
}
