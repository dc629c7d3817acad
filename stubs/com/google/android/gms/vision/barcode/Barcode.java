// Stand-in for com.google.android.gms.vision.barcode.Barcode (Play services vision): one decoded
// barcode, its text in rawValue.
package com.google.android.gms.vision.barcode;

public class Barcode
{
    public static final int ALL_FORMATS = 0;
    public static final int CODE_39 = 2;

    public int format;
    public String rawValue;
    public String displayValue;

    public Barcode(int format, String rawValue)
    {
        this.format = format;
        this.rawValue = rawValue;
        this.displayValue = rawValue;
    }
}
