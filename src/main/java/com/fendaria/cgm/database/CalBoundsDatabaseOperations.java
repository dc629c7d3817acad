package com.fendaria.cgm.database;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fendaria.cgm.model.CalBounds;

public interface CalBoundsDatabaseOperations {
    @Nullable CalBounds readLatestCalBoundsRecord();
    /**
     * The returned bounds may be null, so callers need a null check.
     */
    void                   createCalBoundsRecord(@NonNull CalBounds record);
}
