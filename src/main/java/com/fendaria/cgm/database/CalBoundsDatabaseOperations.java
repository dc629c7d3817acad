/*
 * Declares CalBounds storage: create a record, or read the latest one, which is nullable and must
 * be checked.
 */
package com.fendaria.cgm.database;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fendaria.cgm.model.CalBounds;

public interface CalBoundsDatabaseOperations {
    @Nullable CalBounds readLatestCalBoundsRecord();
    void                   createCalBoundsRecord(@NonNull CalBounds record);
}
