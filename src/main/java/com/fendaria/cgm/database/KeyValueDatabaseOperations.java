/*
 * Declares string key-value storage; readKeyValue may return null, and the keys and values passed
 * in must be non-null.
 */
package com.fendaria.cgm.database;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface KeyValueDatabaseOperations {
    @Nullable String readKeyValue(@NonNull String key);
    void createOrUpdateKeyValue(@NonNull String key, @NonNull String value);
}
