/*
 * Central lookup for the app's services: nine getters hand out the database, data access layer,
 * transmitter mediator, bulk data, share, system health, CGM provider, alert system and app
 * compatibility components.
 */
package com.fendaria.cgm.components;

import com.fendaria.cgm.alerts.AlertSystem;
import com.fendaria.cgm.appcompatability.AppCompatabilityService;
import com.fendaria.cgm.bulkdata.BulkDataService;
import com.fendaria.cgm.cgmp.CgmProvider;
import com.fendaria.cgm.dal.CgmDataAccessLayer;
import com.fendaria.cgm.database.CgmDatabase;
import com.fendaria.cgm.share.ShareService;
import com.fendaria.cgm.systemhealth.SystemHealthChecker;
import com.fendaria.cgm.tx.mediator.TransmitterMediator;

public interface ComponentProvider {
    CgmDatabase getCgmDatabase();

    CgmDataAccessLayer getCgmDal();

    TransmitterMediator getTxMediator();

    BulkDataService getBulkDataService();

    ShareService getShareService();

    SystemHealthChecker getSystemHealthChecker();

    CgmProvider getCgmProvider();

    AlertSystem getAlertSystem();

    AppCompatabilityService getAppCompatibilityService();

    /**
     * Several returned components, including AlertSystem, CgmProvider and CgmDataAccessLayer,
     * declare a teardown of their own as well.
     */
    void teardown();
}
