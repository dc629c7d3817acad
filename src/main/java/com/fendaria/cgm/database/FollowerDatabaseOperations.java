/*
 * Declares follower storage: read all followers as a never-null list, or hand a whole list to
 * setFollowers.
 */
package com.fendaria.cgm.database;

import android.support.annotation.NonNull;

import com.fendaria.cgm.model.Follower;

import java.util.List;

public interface FollowerDatabaseOperations {
    @NonNull List<Follower> readFollowerRecords();
    void setFollowers(@NonNull List<Follower> followers);
}
