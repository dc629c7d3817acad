// Stand-in for com.google.android.gms.vision.barcode.BarcodeDetector (Play services vision). It
// decodes Code 39 barcodes (the full-ASCII-free form: digits, capitals, "-. $/+%") from the
// luminance of a frame: a few rows are thresholded, turned into bar/space widths and read between
// the "*" start and stop characters. A barcode found is item 0 of the detections.
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the Play services detector, which finds any number of barcodes of many formats anywhere
 * in the frame, this stub reads only Code 39, only along the rows at one half, one third and two
 * thirds of the height, and reports at most one barcode.
 */
public class BarcodeDetector extends Detector<Barcode>
{
    private static final String ALPHABET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%*";
    /**
     * Nine elements per character, bar first; a 1 bit is a wide element.
     */
    private static final int[] PATTERNS = {
        0x034, 0x121, 0x061, 0x160, 0x031, 0x130, 0x070, 0x025, 0x124, 0x064,
        0x109, 0x049, 0x148, 0x019, 0x118, 0x058, 0x00D, 0x10C, 0x04C, 0x01C,
        0x103, 0x043, 0x142, 0x013, 0x112, 0x052, 0x007, 0x106, 0x046, 0x016,
        0x181, 0x0C1, 0x1C0, 0x091, 0x190, 0x0D0, 0x085, 0x184, 0x0C4, 0x0A8,
        0x0A2, 0x08A, 0x02A, 0x094};

    private BarcodeDetector()
    {
    }

    @Override
    public SparseArray<Barcode> detect(Frame frame)
    {
        SparseArray<Barcode> result = new SparseArray<>();
        int width = frame.getMetadata().getWidth();
        int height = frame.getMetadata().getHeight();
        ByteBuffer luminance = frame.getGrayscaleImageData();
        for (int row : new int[]{height / 2, height / 3, 2 * height / 3})
        {
            String value = decodeRow(luminance, row * width, width);
            if (value != null)
            {
                result.put(0, new Barcode(Barcode.CODE_39, value));
                break;
            }
        }
        return result;
    }

    private static String decodeRow(ByteBuffer luminance, int offset, int width)
    {
        int min = 255;
        int max = 0;
        for (int x = 0; x < width; x++)
        {
            int value = luminance.get(offset + x) & 0xFF;
            min = Math.min(min, value);
            max = Math.max(max, value);
        }
        if (max - min < 32)
        {
            return null;
        }
        int threshold = (min + max) / 2;

        // widths of alternating runs, the first one dark
        List<Integer> runs = new ArrayList<>();
        boolean dark = true;
        int run = 0;
        int x = 0;
        while (x < width && (luminance.get(offset + x) & 0xFF) >= threshold)
        {
            x++;
        }
        for (; x < width; x++)
        {
            boolean pixelDark = (luminance.get(offset + x) & 0xFF) < threshold;
            if (pixelDark == dark)
            {
                run++;
            }
            else
            {
                runs.add(run);
                run = 1;
                dark = pixelDark;
            }
        }
        if (dark)
        {
            runs.add(run);
        }

        for (int start = 0; start + 9 <= runs.size(); start += 2)
        {
            if (readCharacter(runs, start) != '*')
            {
                continue;
            }
            StringBuilder text = new StringBuilder();
            for (int i = start + 10; i + 9 <= runs.size(); i += 10)
            {
                char character = readCharacter(runs, i);
                if (character == '*')
                {
                    return text.length() > 0 ? text.toString() : null;
                }
                if (character == 0)
                {
                    break;
                }
                text.append(character);
            }
        }
        return null;
    }

    /**
     * The three widest of the nine elements are the wide ones; 0 if no character matches.
     */
    private static char readCharacter(List<Integer> runs, int start)
    {
        int[] widths = new int[9];
        for (int i = 0; i < 9; i++)
        {
            widths[i] = runs.get(start + i);
        }
        int[] sorted = widths.clone();
        java.util.Arrays.sort(sorted);
        int narrowMax = sorted[5];
        int wideMin = sorted[6];
        if (wideMin * 2 < narrowMax * 3)
        {
            return 0;
        }
        int pattern = 0;
        for (int width : widths)
        {
            pattern = (pattern << 1) | (width >= wideMin ? 1 : 0);
        }
        for (int i = 0; i < PATTERNS.length; i++)
        {
            if (PATTERNS[i] == pattern)
            {
                return ALPHABET.charAt(i);
            }
        }
        return 0;
    }

    public static class Builder
    {
        public Builder(Context context)
        {
        }

        /**
         * This stub ignores the formats, while the library limits detection to the formats given.
         */
        public Builder setBarcodeFormats(int formats)
        {
            return this;
        }

        public BarcodeDetector build()
        {
            return new BarcodeDetector();
        }
    }
}
