package com.fendaria.cgm.logging;

import android.support.annotation.NonNull;

import com.fendaria.cgm.model.BluetoothEventRecord;

/**
 * Interface definition for logging.
 */
public interface BluetoothLog {
    /**
     * Output a logging entry to persistent storage. This may or may not actually log the information based on
     * configuration
     * 
     * @param record to place into log.
     */
    void log( @NonNull final BluetoothEventRecord record);
}
