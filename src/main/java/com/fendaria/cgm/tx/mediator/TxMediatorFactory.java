package com.fendaria.cgm.tx.mediator;

import android.app.Notification;
import android.content.Context;

import com.fendaria.cgm.PermissionHelper;

import cgm.shared.tx.data.repository.adapter.TxRepositoryAdapter;

/** Builds the transmitter mediator over Bluetooth. */
public final class TxMediatorFactory {

    private TxMediatorFactory() {
    }

    /**
     * The notification id and notification are CgmService's foreground notification; that service
     * keeps the process, and so the Bluetooth loop, in the foreground, so the mediator needs neither.
     */
    public static TransmitterMediator create(final Context context, final TxRepositoryAdapter repository,
                                             final PermissionHelper permissionHelper, final int notificationId,
                                             final Notification notification) {
        return new BleTransmitterMediator(context, repository, permissionHelper);
    }
}
