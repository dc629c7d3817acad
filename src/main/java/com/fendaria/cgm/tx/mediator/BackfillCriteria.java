package com.fendaria.cgm.tx.mediator;

import com.fendaria.cgm.settings.CgmRepository;
import com.fendaria.cgm.model.Glucose;
import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.time.TransmitterTime;

import java.util.List;

/**
 * The criteria to backfill glucose data.
 */
public class BackfillCriteria {

    final List<Glucose> m_records;
    final TransmitterTime m_minStartTime;
    final long m_maxBackfillSeconds;

    /**
     * Create the backfill criteria.
     *
     * @param dal                 the data access layer.
     * @param transmitterId       the transmitter id.
     * @param minStartTime        the minimum backfill start time.
     * @param maxBackfillSeconds  the maximum backfill time window.
     */
    public static BackfillCriteria create(CgmRepository dal, TransmitterId transmitterId, TransmitterTime minStartTime, long maxBackfillSeconds) {
        // Both bounds come from one clock reading, so the window is exactly maxBackfillSeconds
        // wide. With 3600 and a reading of T, the window runs from T-3600 to T.
        SystemTime windowEnd = SystemTime.getCurrentSystemTime();
        SystemTime windowStart = windowEnd.subtractSeconds(maxBackfillSeconds);
        List<Glucose> records = dal.getGlucoseRecords(windowStart, windowEnd);
        // Prepend the latest record from before the backfill window.
        List<Glucose> glucoseBefore = dal.getGlucoseRecordsWithSequenceNumber(windowStart.subtractSeconds(1), SystemTime.Min, transmitterId, 1);
        // The earlier search ends one second before windowStart so the two ranges share no instant,
        // and it is limited to one record. Index 0 puts that record ahead of the window records,
        // and an empty result leaves the list unchanged. The list from getGlucoseRecords must
        // accept insertion.
        records.addAll(0, glucoseBefore);
        return new BackfillCriteria(records, minStartTime, maxBackfillSeconds);
    }

    /**
     * Create the backfill criteria.
     *
     * @param records             the backfill glucose data.
     * @param minStartTime        the minimum backfill start time.
     * @param maxBackfillSeconds  the maximum backfill time window.
     */
    public BackfillCriteria(List<Glucose> records, TransmitterTime minStartTime, long maxBackfillSeconds) {
        m_records = records;
        m_minStartTime = minStartTime;
        m_maxBackfillSeconds = maxBackfillSeconds;
    }

    /**
     * Returns the backfill glucose data.
     *
     * @return  the backfill glucose data.
     */
    public List<Glucose> getRecords() {
        return m_records;
    }

    /**
     * Returns the minimum backfill start time.
     *
     * @return  the minimum backfill start time.
     */
    public TransmitterTime getMinStartTime() {
        return m_minStartTime;
    }

    /**
     * Get the backfill window in seconds.
     *
     * @return  the backfill window in seconds.
     */
    public long getMaxBackfillSeconds() {
        return m_maxBackfillSeconds;
    }

}
