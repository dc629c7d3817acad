package com.fendaria.cgm;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Converts a DP amount to a PX amount based on the active screen density.
 */
public class DPPXConverter {

  public static int getPXFromDP(int DP) {
    return getPXFromDP((float) DP);
  }

  public static int getPXFromDP(double DP) {
    return getPXFromDP((float) DP);
  }

  /**
   * Uses the system display metrics rather than any Context, rounding to the nearest pixel: 10 dp
   * at density 1.5 gives 15 px.
   */
  private static int getPXFromDP(float DP) {
    DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
    float PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DP, displayMetrics);
    return Math.round(PX);
  }

}
