package com.fendaria.cgm.activities.wear;

/**
 * Called when the watch asks for fresh data.
 */
public interface WearableDataUpdateListener {
    void onDataRefresh();
}
