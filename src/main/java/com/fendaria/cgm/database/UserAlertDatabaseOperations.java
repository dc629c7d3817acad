package com.fendaria.cgm.database;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fendaria.cgm.model.AlertSettings;
import com.fendaria.cgm.model.UserAlertProperties;
import com.fendaria.cgm.model.enums.AlertKind;

/**
 * Interface describing operations to perform on the database related to alerts and their settings
 */
public interface UserAlertDatabaseOperations {
    @NonNull  AlertSettings readUserAlertRecords();
    /**
     * Unlike readUserAlertRecords, which is non-null, this single-kind read may return null.
     */
    @Nullable UserAlertProperties readUserAlertRecord(@NonNull AlertKind alertKind);
              /**
               * This accepts a null record. What a null does is left to the implementation.
               */
              void                updateUserAlertRecord(@Nullable UserAlertProperties record);
              void                deleteUserAlertRecordForTesting();
}
