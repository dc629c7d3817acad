/*
 * Declares transmitter info storage: create a record, or read the latest, which may be null and
 * must be checked.
 */
package com.fendaria.cgm.database;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fendaria.cgm.model.TransmitterInfo;

public interface TransmitterInfoDatabaseOperations {

    @Nullable TransmitterInfo readLatestTransmitterInfoRecord();
    void createTransmitterInfoRecord(@NonNull TransmitterInfo record);
}
