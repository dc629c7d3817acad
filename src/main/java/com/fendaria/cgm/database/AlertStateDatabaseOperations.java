/*
 * Declares the database contract for alert state records: a bulk read that is never null, a lookup
 * by alert kind that may return null, and an update.
 */
package com.fendaria.cgm.database;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fendaria.cgm.model.AlertStateRecord;
import com.fendaria.cgm.model.enums.AlertKind;

import java.util.List;

public interface AlertStateDatabaseOperations {
    @NonNull  List<AlertStateRecord> readAlertStateRecords();
    @Nullable AlertStateRecord       readAlertStateRecord(@NonNull AlertKind alertKind);
              void                   updateAlertStateRecord(@Nullable AlertStateRecord record);
}
