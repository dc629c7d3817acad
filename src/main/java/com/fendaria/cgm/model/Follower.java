/*
 * Describes one follower: the share contact and subscription ids, the follower's state, trend
 * permission, and the urgent low, low, high and no-data alert settings. Each field is mapped to a
 * database column. Callers build an instance through the nested Builder, which writes straight
 * into a single Follower and hands that same object back from build. The getters only read the
 * fields back.
 */
package com.fendaria.cgm.model;

import com.fendaria.cgm.model.enums.FollowerState;

import java.util.UUID;

/**
 * A person who follows the user's readings through the share server, with the alerts the user
 * set up for them. Instances come from the Builder.
 */
public class Follower
{
    /**
     * The column name comes from the DatabaseColumn annotation, not the field name, so renaming a
     * field keeps its column.
     */
    @DatabaseColumn("contact_id")
    private UUID m_contactID;

    @DatabaseColumn("subscription_id")
    private UUID m_subscriptionID;

    @DatabaseColumn("name")
    private String m_name;

    @DatabaseColumn("email")
    private String m_email;

    @DatabaseColumn("state")
    private FollowerState m_state;

    @DatabaseColumn("has_trend_permission")
    private boolean m_hasTrendPermission;

    @DatabaseColumn("urgent_low_enabled")
    private boolean m_urgentLowEnabled;

    @DatabaseColumn("low_enabled")
    private boolean m_lowEnabled;

    @DatabaseColumn("high_enabled")
    private boolean m_highEnabled;

    @DatabaseColumn("no_data_enabled")
    private boolean m_noDataEnabled;

    /**
     * Each threshold pairs with the enabled flag of the same alert. The no-data alert has a delay
     * but no threshold, and urgent low has a threshold but no delay.
     */
    @DatabaseColumn("urgent_low_threshold")
    private int m_urgentLowThreshold;

    @DatabaseColumn("low_threshold")
    private int m_lowThreshold;

    @DatabaseColumn("high_threshold")
    private int m_highThreshold;

    /**
     * Delays are in minutes.
     */
    @DatabaseColumn("low_delay")
    private int m_lowDelay;

    /**
     * Like m_lowDelay, this is in minutes.
     */
    @DatabaseColumn("high_delay")
    private int m_highDelay;

    @DatabaseColumn("no_data_delay")
    private int m_noDataDelay;

    /**
     * This is private, so code outside the class creates followers through the Builder.
     */
    private Follower()
    {
    }

    public UUID getContactID() { return m_contactID; }

    public UUID getSubscriptionID() { return m_subscriptionID; }

    public String getName() { return m_name; }

    public String getEmail() { return m_email; }

    public FollowerState getState() { return m_state; }

    public boolean hasTrendPermission() { return m_hasTrendPermission; }

    public boolean isUrgentLowEnabled() { return m_urgentLowEnabled; }

    public boolean isLowEnabled() { return m_lowEnabled; }

    public boolean isHighEnabled() { return m_highEnabled; }

    public boolean isNoDataEnabled() { return m_noDataEnabled; }

    public int getUrgentLowThreshold() { return m_urgentLowThreshold; }

    public int getLowThreshold() { return m_lowThreshold; }

    public int getHighThreshold() { return m_highThreshold; }

    public int getLowDelay() { return m_lowDelay; }

    public int getHighDelay() { return m_highDelay; }

    public int getNoDataDelay() { return m_noDataDelay; }

    public static class Builder
    {
        /**
         * The Follower is created up front and every setter writes into it, so any field left
         * unset keeps its Java default: null, false or 0.
         */
        private final Follower m_follower = new Follower();

        /**
         * Each setter returns this so calls can be chained, e.g. new
         * Builder().setName(n).setLowEnabled(true).build().
         */
        public Builder setContactID(UUID contactID) { m_follower.m_contactID = contactID; return this; }

        public Builder setSubscriptionID(UUID subscriptionID) { m_follower.m_subscriptionID = subscriptionID; return this; }

        public Builder setName(String name) { m_follower.m_name = name; return this; }

        public Builder setEmail(String email) { m_follower.m_email = email; return this; }

        public Builder setState(FollowerState state) { m_follower.m_state = state; return this; }

        public Builder setHasTrendPermission(boolean hasTrendPermission) { m_follower.m_hasTrendPermission = hasTrendPermission; return this; }

        public Builder setUrgentLowEnabled(boolean enabled) { m_follower.m_urgentLowEnabled = enabled; return this; }

        public Builder setLowEnabled(boolean enabled) { m_follower.m_lowEnabled = enabled; return this; }

        public Builder setHighEnabled(boolean enabled) { m_follower.m_highEnabled = enabled; return this; }

        public Builder setNoDataEnabled(boolean enabled) { m_follower.m_noDataEnabled = enabled; return this; }

        /**
         * Thresholds are stored without checks; nothing here ensures that urgent low lies below
         * low, or low below high.
         */
        public Builder setUrgentLowThreshold(int threshold) { m_follower.m_urgentLowThreshold = threshold; return this; }

        public Builder setLowThreshold(int threshold) { m_follower.m_lowThreshold = threshold; return this; }

        public Builder setHighThreshold(int threshold) { m_follower.m_highThreshold = threshold; return this; }

        /**
         * Delays are not range-checked, so a zero or negative value is stored as given.
         */
        public Builder setLowDelay(int minutes) { m_follower.m_lowDelay = minutes; return this; }

        public Builder setHighDelay(int minutes) { m_follower.m_highDelay = minutes; return this; }

        public Builder setNoDataDelay(int minutes) { m_follower.m_noDataDelay = minutes; return this; }

        /**
         * This returns the same object each time rather than a copy, so a setter called after
         * build also changes the Follower already returned, and two build calls give one shared
         * instance.
         */
        public Follower build()
        {
            return m_follower;
        }
    }
}
