package com.fendaria.cgm.calibration;

import com.fendaria.cgm.cgmp.CgmProvider;
import com.fendaria.cgm.settings.CgmRepository;
import com.fendaria.cgm.time.IntervalSource;
import com.fendaria.cgm.tx.mediator.TransmitterMediator;

/**
 * Builds the CGM provider over the app's storage and the transmitter mediator.
 */
public final class CgmProviderFactory
{
    private CgmProviderFactory()
    {
    }

    public static CgmProvider create(CgmRepository repository, TransmitterMediator mediator, IntervalSource intervalSource)
    {
        return new CalibrationManager(repository, mediator, intervalSource);
    }
}
