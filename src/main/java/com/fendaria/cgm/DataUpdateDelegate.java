/*
 * Receives each DexWatchData DataReader delivers; it may be null.
 */
package com.fendaria.cgm;

import com.fendaria.cgm.presentation_supplement.model.DexWatchData;

public interface DataUpdateDelegate {
  void onDataUpdated(DexWatchData watchData);
}
