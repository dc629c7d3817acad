package com.fendaria.cgm.tx.mediator;

/**
 * Supplies ConnectCriteria; set on TransmitterMediator through setConnectionCriteriaProvider.
 */
public interface ConnectionCriteriaProvider {

    /**
     * Get the connect criteria.
     *
     * @return  the connect criteria.
     */
    ConnectCriteria getConnection();
}
