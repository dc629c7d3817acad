/*
 * Declares the command queue store: append a command, read a given number of the latest, or read
 * pending calibration or start/stop commands; none of the reads return null.
 */
package com.fendaria.cgm.database;

import android.support.annotation.NonNull;

import com.fendaria.cgm.model.CgmCommand;

import java.util.List;

public interface CommandQueueDatabaseOperations {
    @NonNull List<CgmCommand> getLatestCommands(int commandCount);
    @NonNull List<CgmCommand> readPendingCalibrationCommands();
    @NonNull List<CgmCommand> readPendingStartStopCommands();
    void createCommandRecord(@NonNull CgmCommand record);
}
