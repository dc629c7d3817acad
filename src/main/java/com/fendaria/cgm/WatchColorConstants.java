/*
 * Supplies fixed ARGB colour ints for watch drawing; each getter builds the value anew on every
 * call.
 */
package com.fendaria.cgm;

import android.graphics.Color;

public class WatchColorConstants {
  /**
   * Alpha 0x4d is 77 of 255, about 30 percent; each level's shade and line colours share the same
   * RGB.
   */
  public static int getLowShadeColor() {
    return Color.argb(0x4d, 0xf7, 0x3d, 0x45); // 30% shaded red
  }

  public static int getHighShadeColor() {
    return Color.argb(0x4d, 0xfc, 0xc9, 0x3b); // 30% shaded yellow
  }

  public static int getLowLineColor() {
    return Color.argb(255, 0xf7, 0x3d, 0x45); // red, alpha 100%
  }

  public static int getHighLineColor() {
    return Color.argb(255, 0xfc, 0xc9, 0x3b); // yellow, alpha 100%
  }

  public static int getTextColor() {
    return Color.argb(255, 255, 255, 255);
  }

  /**
   * Background, dot outline and divider are all opaque black.
   */
  public static int getBackgroundColor() {
    return Color.argb(255, 0, 0, 0);
  }

  public static int getDotOutlineColor() {
    return Color.argb(255, 0, 0, 0);
  }

  public static int getTargetAreaColor() {
    return Color.argb(255, 38, 38, 38);
  }

  public static int getDividerColor() {
    return Color.argb(255, 0, 0, 0);
  }

  public static int getAmbientColor() {
    return Color.argb(255, 68, 68, 68);
  }

}
