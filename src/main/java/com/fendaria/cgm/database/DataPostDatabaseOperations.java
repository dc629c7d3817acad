/*
 * Declares storage for string post bodies keyed by a long timestamp; readDataPosts is nullable, so
 * callers must handle a null list.
 */
package com.fendaria.cgm.database;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

public interface DataPostDatabaseOperations {
    @Nullable List<String> readDataPosts();
    void createDataPost(long timeStamp, @NonNull  String body);
    void deleteDataPost(long postCreationTime);

}
