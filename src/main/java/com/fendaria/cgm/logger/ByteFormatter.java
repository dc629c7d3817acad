package com.fendaria.cgm.logger;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Class to format bytes for logging
 */
public final class ByteFormatter {

    private static final char[] HexDigits = "0123456789ABCDEF".toCharArray();
    
    private ByteFormatter() {}
    
    /**
     * Method to turn an array of bytes into a string encoding the length of the array and the contents as hex values
     * 
     * @param data data to convert
     * 
     * @return hex string with length and data - examples are "[2]0FF0", "[4]112233AA"
     */
    @NonNull
    public static String toHexWithLength( @Nullable byte[] data) {
        String result;

        if (data == null) {
            result = "null";
        }
        else {
            // Each byte takes two characters. An empty array yields "[0]" with no digits.
            char[] hexValues = new char[data.length * 2];

            for (int i = 0; i < data.length; i++) {
                // Masking to 0..255 turns a negative byte such as -16 into 240 instead of
                // sign-extending it.
                int v = data[i] & 0xFF;
                // The high nibble comes first, so 240 gives F and then 0.
                hexValues[ i * 2 ] = HexDigits[ v >>> 4];
                hexValues[ i * 2 + 1 ] = HexDigits[ v & 0x0F];
            }
            result = "[" + data.length + "]" + new String(hexValues);
        }
        return result;
    }
    
    /**
     * Method to convert a byte to a string showing its hex value
     * 
     * @param data byte to convert
     * 
     * @return hex value of the byte (example: E3)
     */
    @NonNull
    public static String toHex( byte data) {
        // This uses the same masking as above, so the shift never produces a negative index.
        int d = data & 0xFF;
        char[] result = { HexDigits[ d >>> 4], HexDigits[ d & 0x0F]};
        return new String(result);
    }
}
