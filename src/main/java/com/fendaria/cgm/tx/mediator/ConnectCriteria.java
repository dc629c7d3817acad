/*
 * Bundles what one connection attempt needs: the device address, transmitter info, a command list,
 * backfill criteria, and two app authentication key strings with their timestamp. Every field is
 * final and assigned once in the constructor, and the getters return the stored references as they
 * are, with no copying or checks. The transmitter id is not kept on its own; it is read each time
 * through the stored transmitter info.
 */
package com.fendaria.cgm.tx.mediator;

import com.fendaria.cgm.model.CgmCommand;
import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.model.TransmitterInfo;
import com.fendaria.cgm.time.SystemTime;

import java.util.List;

/**
 * The connection criteria.
 */
public class ConnectCriteria {

    private final String m_deviceAddress;
    private final TransmitterInfo m_transmitterInfo;
    /**
     * Kept as the caller's list object, so changes made later through the caller's reference show
     * up in getCommandQueue.
     */
    private final List<CgmCommand> m_commands;
    private final BackfillCriteria m_backfillCriteria;
    private final String m_appAuthenticationPrimaryKey;
    private final String m_appAuthenticationSecondaryKey;
    private final SystemTime m_appAuthenticationTimestamp;

    /**
     * Instantiates the connection criteria.
     *
     * @param transmitterInfo                  the transmitter info.
     * @param commands                         the command list.
     * @param backfillCriteria                 the backfill criteria.
     * @param deviceAddress                    the device address.
     * @param appAuthenticationPrimaryKey      the app authentication primary key.
     * @param appAuthenticationSecondaryKey    the app authentication secondary key.
     * @param appAuthenticationTimestamp       the timestamp of the app authentication.
     */
    public ConnectCriteria(TransmitterInfo transmitterInfo,
                           List<CgmCommand> commands,
                           BackfillCriteria backfillCriteria,
                           String deviceAddress, String appAuthenticationPrimaryKey,
                           String appAuthenticationSecondaryKey,
                           SystemTime appAuthenticationTimestamp) {
        // No argument is checked, so null values are stored as given. The device address is the
        // fourth parameter, not the first, although it is assigned first.
        m_deviceAddress = deviceAddress;
        m_transmitterInfo = transmitterInfo;
        m_commands = commands;
        m_backfillCriteria = backfillCriteria;
        m_appAuthenticationPrimaryKey = appAuthenticationPrimaryKey;
        m_appAuthenticationSecondaryKey = appAuthenticationSecondaryKey;
        m_appAuthenticationTimestamp = appAuthenticationTimestamp;
    }

    public List<CgmCommand> getCommandQueue() {
        return m_commands;
    }

    /**
     * Delegates to the transmitter info, so a criteria built with a null transmitter info throws
     * NullPointerException here rather than returning null.
     */
    public TransmitterId getTransmitterId() {
        return m_transmitterInfo.getTransmitterId();
    }

    public String getDeviceAddress() {
        return m_deviceAddress;
    }

    public TransmitterInfo getTransmitterInfo() {
        return m_transmitterInfo;
    }

    public String getAppAuthenticationPrimaryKey() {
        return m_appAuthenticationPrimaryKey;
    }

    public String getAppAuthenticationSecondaryKey() {
        return m_appAuthenticationSecondaryKey;
    }

    public SystemTime getAppAuthenticationTimestamp() {
        return m_appAuthenticationTimestamp;
    }

    public BackfillCriteria getBackfillCriteria() { return m_backfillCriteria; }

    /**
     * Prints every field except the backfill criteria, with the address and both key strings
     * wrapped in single quotes.
     */
    @Override
    public String toString() {
        return "{" +
                "deviceAddress='" + m_deviceAddress + '\'' +
                ", transmitterInfo=" + m_transmitterInfo +
                ", commands=" + m_commands +
                ", appAuthenticationPrimaryKey='" + m_appAuthenticationPrimaryKey + '\'' +
                ", appAuthenticationSecondaryKey='" + m_appAuthenticationSecondaryKey + '\'' +
                ", appAuthenticationTimestamp=" + m_appAuthenticationTimestamp +
                '}';
    }
}
