package com.fendaria.cgm.logging;

import android.support.annotation.NonNull;

/**
 * Interface definition for instance loggers which need to easily identify the object represented by the logger.
 */
public interface LoggerDisplayName {
    /**
     * Get a string representing the name of the object represented by this instance logger.
     *
     * @return name (identifying data) of the object
     */
    @NonNull String getDisplayNameForLogger();
}
