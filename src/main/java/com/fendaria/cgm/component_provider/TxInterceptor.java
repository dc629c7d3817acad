package com.fendaria.cgm.component_provider;

import com.fendaria.cgm.tx.mediator.TransmitterMediator;

/**
 * A mediator that sits in front of the real one and passes calls on to it.
 */
public interface TxInterceptor extends TransmitterMediator
{
    void setTarget(TransmitterMediator mediator);
}
