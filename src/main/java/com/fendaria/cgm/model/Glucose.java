package com.fendaria.cgm.model;

import com.fendaria.cgm.model.enums.AlgorithmState;
import com.fendaria.cgm.model.enums.TrendArrow;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.time.TransmitterSyncTime;
import com.fendaria.cgm.time.TransmitterTime;
import com.google.gson.GsonBuilder;

/**
 * One glucose reading (EGV) from the transmitter. Readings made on the display have sequence
 * number 0 and are display-only.
 */
public class Glucose
{
    /**
     * The trend rate the transmitter sends when it cannot compute one.
     */
    private static final double NOT_COMPUTABLE_RATE = 12.7;

    @DatabasePrimaryKey
    @DatabaseColumn("record_id")
    private Integer m_recordID;

    @DatabaseColumn("system_time_stamp")
    private SystemTime m_systemTimeStamp;

    @DatabaseColumn("recorded_time_stamp")
    private SystemTime m_recordedTimeStamp;

    @DatabaseColumn("transmitter_time_stamp")
    private TransmitterTime m_transmitterTimeStamp;

    @DatabaseColumn("transmitter_id")
    private TransmitterId m_transmitterID;

    @DatabaseColumn("sequence_number")
    private long m_sequenceNumber;

    /**
     * Kept as AlgorithmState.getValue(), which the warm-up query compares against.
     */
    @DatabaseColumn("algorithm_state")
    private int m_algorithmState;

    @DatabaseColumn("glucose_value")
    private int m_glucoseValue;

    @DatabaseColumn("trend_rate")
    private double m_trendRate;

    @DatabaseColumn("session_start_time")
    private TransmitterTime m_sessionStartTime;

    @DatabaseColumn("was_backfilled")
    private boolean m_wasBackfilled;

    @SuppressWarnings("unused")
    private Glucose()
    {
    }

    /**
     * A display-only reading: it has no transmitter sequence number.
     */
    public Glucose(AlgorithmState algorithmState, int glucoseValue, double trendRate, TransmitterSyncTime syncTime,
                   TransmitterId transmitterID, TransmitterTime sessionSignature, boolean wasBackfilled)
    {
        m_algorithmState = algorithmState.getValue();
        m_glucoseValue = glucoseValue;
        m_trendRate = trendRate;
        m_systemTimeStamp = syncTime.getSystemTime();
        m_transmitterTimeStamp = syncTime.getTransmitterTime();
        m_transmitterID = transmitterID;
        m_sessionStartTime = sessionSignature;
        m_wasBackfilled = wasBackfilled;
        m_recordedTimeStamp = SystemTime.getCurrentSystemTime();
    }

    public static Glucose createWithTxData(long sequenceNumber, AlgorithmState algorithmState, int glucoseValue, double trendRate,
                                           TransmitterSyncTime syncTime, TransmitterId transmitterID,
                                           TransmitterTime sessionSignature, boolean wasBackfilled)
    {
        Glucose glucose = new Glucose(algorithmState, glucoseValue, trendRate, syncTime, transmitterID, sessionSignature, wasBackfilled);
        glucose.m_sequenceNumber = sequenceNumber;
        return glucose;
    }

    /**
     * A reading with no value, no trend and no session.
     */
    public static Glucose getDefault()
    {
        return new Glucose(AlgorithmState.None, 0, NOT_COMPUTABLE_RATE, new TransmitterSyncTime(SystemTime.Min, TransmitterTime.Zero),
                TransmitterId.GetDefaultId(), TransmitterTime.Unknown, false);
    }

    public AlgorithmState getAlgorithmState()
    {
        return AlgorithmState.valueOf(m_algorithmState);
    }

    public int getGlucoseValue()
    {
        return m_glucoseValue;
    }

    public long getSequenceNumber()
    {
        return m_sequenceNumber;
    }

    public TransmitterTime getSessionStartTime()
    {
        return m_sessionStartTime;
    }

    public SystemTime getSystemTimeStamp()
    {
        return m_systemTimeStamp;
    }

    public TransmitterId getTransmitterID()
    {
        return m_transmitterID;
    }

    public TransmitterTime getTransmitterTimeStamp()
    {
        return m_transmitterTimeStamp;
    }

    /**
     * @return The trend in mg/dL per minute.
     */
    public double getTrendRate()
    {
        return m_trendRate;
    }

    /**
     * One arrow step per mg/dL per minute: above 3 is DoubleUp, above 2 SingleUp, above 1
     * FortyFiveUp, down to -1 Flat, and the same steps downwards.
     */
    public TrendArrow getTrendArrow()
    {
        if (m_trendRate == NOT_COMPUTABLE_RATE) { return TrendArrow.NotComputable; }
        if (m_trendRate > 3) { return TrendArrow.DoubleUp; }
        if (m_trendRate > 2) { return TrendArrow.SingleUp; }
        if (m_trendRate > 1) { return TrendArrow.FortyFiveUp; }
        if (m_trendRate >= -1) { return TrendArrow.Flat; }
        if (m_trendRate >= -2) { return TrendArrow.FortyFiveDown; }
        if (m_trendRate >= -3) { return TrendArrow.SingleDown; }
        return TrendArrow.DoubleDown;
    }

    public boolean isDisplayOnly()
    {
        return m_sequenceNumber == 0;
    }

    /**
     * True for readings the transmitter made while it does the calibration, so a new reading soon
     * after a calibration replaces the one before it.
     */
    public boolean isBgGeneratedOnTx()
    {
        switch (getAlgorithmState())
        {
            case CalState_InCalTransmitter:
            case CalState_HighWedgeTransmitter:
            case CalState_LowWedgeTransmitter:
            case CalState_LinearityFitTransmitter:
            case CalState_OutOfCalDueToOutlierTransmitter:
                return true;
            default:
                return false;
        }
    }

    public boolean wasBackfilled()
    {
        return m_wasBackfilled;
    }

    @Override
    public String toString()
    {
        return new GsonBuilder().create().toJson(this);
    }
}
