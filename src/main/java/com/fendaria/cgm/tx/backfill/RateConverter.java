package com.fendaria.cgm.tx.backfill;

/**
 * The rate byte is a signed value in tenths, so 0xF6 gives -1.0 and 0x7F gives 12.7, the value
 * that marks a rate that could not be computed.
 */
public final class RateConverter
{
    // Unused
    private RateConverter() {}

    public static double getRateAsDouble(byte rate)
    {
        return rate / 10.0;
    }
}
