/*
 * Holds five advertising timing values from the transmitter, fixed at construction and never
 * changed afterwards.
 */
package com.fendaria.cgm.tx.backfill;

/**
 * Advertising timing reported by the transmitter; the two intervals are in milliseconds.
 */
public final class AdvertisingSync
{
    private final int m_gattIntervalMs;
    private final int m_adIntervalMs;
    /**
     * Only the two interval fields state a unit; the count, offset and duration are stored as
     * received.
     */
    private final int m_adCount;
    private final int m_offsetFromAdToGatt;
    private final int m_adEventDuration;

    public AdvertisingSync(int gattIntervalMs, int adIntervalMs, int adCount, int offsetFromAdToGatt, int adEventDuration)
    {
        m_gattIntervalMs = gattIntervalMs;
        m_adIntervalMs = adIntervalMs;
        m_adCount = adCount;
        m_offsetFromAdToGatt = offsetFromAdToGatt;
        m_adEventDuration = adEventDuration;
    }
}
