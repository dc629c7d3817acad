/*
 * Keeps the choices made while inviting a follower in one process-wide instance that getInstance
 * creates lazily. clearInstance drops it, so the next getInstance starts again from the defaults.
 * Name and email start null; trend graph access and the urgent low alert start on, while the low,
 * high and no-data alerts start off. Alert settings are changed per AlertType, and createFollower
 * copies every stored value into a Follower.Builder at the moment it is called.
 */
package com.fendaria.cgm.activities.share;

import com.fendaria.cgm.model.Follower;

/**
 * Singleton that stores Follower data gathered while inviting a Follower,
 * then packages the combined data into a Follower Object.
 */
public class FollowerInvitationData
{
    /**
     * Null until the first getInstance call, and again after clearInstance.
     */
    private static FollowerInvitationData instance = null;

    private String m_name;
    private String m_emailAddress;

    /**
     * Field initializers give each new instance its defaults, e.g. urgent low on at 55, and low
     * off at 80 with a delay of 30.
     */
    private boolean m_trendGraphAccess = true;

    private boolean m_urgentLowEnabled = true;
    private int m_urgentLowThreshold = getDefaultUrgentLowThreshold();

    private boolean m_lowEnabled = false;
    private int m_lowThreshold = getDefaultLowThreshold();
    private int m_lowDelay = getDefaultLowDelay();

    private boolean m_highEnabled = false;
    private int m_highThreshold = getDefaultHighThreshold();
    private int m_highDelay = getDefaultHighDelay();

    private boolean m_noDataEnabled = false;
    private int m_noDataDelay = getDefaultNoDataDelay();


    private FollowerInvitationData()
    {
        // Empty on purpose. Singleton.
    }

    /**
     * Creates the instance on the first call or after clearInstance, without locking; later calls
     * return that same object, so values carry over between calls.
     */
    public static FollowerInvitationData getInstance()
    {
        if( instance == null )
        {
            instance = new FollowerInvitationData();
        }
        return instance;
    }

    public static void clearInstance()
    {
        instance = null;
    }


    public static int getDefaultUrgentLowThreshold()
    {
        return 55;
    }

    public static int getDefaultLowThreshold()
    {
        return 80;
    }

    public static int getDefaultHighThreshold()
    {
        return 200;
    }

    public static int getDefaultLowDelay()
    {
        return 30;
    }

    /**
     * Both the high and the no-data default delays come from this value, so changing it moves both
     * from 60 together.
     */
    public static int getDefaultDelayForGeneralAlert()
    {
        return 60;
    }

    public static int getDefaultHighDelay()
    {
        return getDefaultDelayForGeneralAlert();
    }

    public static int getDefaultNoDataDelay()
    {
        return getDefaultDelayForGeneralAlert();
    }


    /**
     * Every field is copied as stored, so name and email stay null if they were never set.
     */
    public Follower createFollower()
    {
        Follower.Builder builder = new Follower.Builder();
        builder.setName(m_name);
        builder.setEmail(m_emailAddress);
        builder.setHasTrendPermission(m_trendGraphAccess);
        builder.setUrgentLowEnabled(m_urgentLowEnabled);
        builder.setLowEnabled( m_lowEnabled );
        builder.setHighEnabled( m_highEnabled );
        builder.setNoDataEnabled( m_noDataEnabled );
        builder.setUrgentLowThreshold(m_urgentLowThreshold);
        builder.setLowThreshold( m_lowThreshold );
        builder.setHighThreshold( m_highThreshold );
        builder.setLowDelay(m_lowDelay);
        builder.setHighDelay( m_highDelay);
        builder.setNoDataDelay( m_noDataDelay );

        return builder.build();
    }

    public String getName()
    {
        return m_name;
    }


    /**
     * UrgentLow has no delay and throws IllegalArgumentException; Low, High and NoData each set
     * only their own delay.
     */
    public void setAlertDelay(AlertType alertType, int newDelay)
    {
        switch(alertType)
        {
            case UrgentLow: throw new IllegalArgumentException("Developer Error: " + this.getClass().getSimpleName() + ".setAlertDelay() was given an AlertType without a delay: " + alertType.name());
            case Low:
                m_lowDelay = newDelay;
                break;

            case High:
                m_highDelay = newDelay;
                break;

            case NoData:
                m_noDataDelay = newDelay;
                break;
        }
    }

    public void setAlertEnabled(AlertType alertType, boolean newSwitchState)
    {
        switch(alertType)
        {
            case UrgentLow:
                m_urgentLowEnabled = newSwitchState;
                break;

            case Low:
                m_lowEnabled = newSwitchState;
                break;

            case High:
                m_highEnabled = newSwitchState;
                break;

            case NoData:
                m_noDataEnabled = newSwitchState;
                break;
        }
    }

    /**
     * NoData has no threshold and throws; the other three set their own field, e.g. (High, 180)
     * replaces the default of 200.
     */
    public void setAlertThreshold(AlertType alertType, int newThreshold)
    {
        switch(alertType)
        {
            case UrgentLow:
                m_urgentLowThreshold = newThreshold;
                break;

            case Low:
                m_lowThreshold = newThreshold;
                break;

            case High:
                m_highThreshold = newThreshold;
                break;

            case NoData:
                throw new IllegalArgumentException("Developer Error: " + this.getClass().getSimpleName() + ".setAlertThreshold() was given an AlertType without a threshold: " + alertType.name());
        }
    }


    public void setEmailAddress(String emailAddress)
    {
        this.m_emailAddress = emailAddress;
    }

    public void setName(String name)
    {
        this.m_name = name;
    }

    public void setTrendGraphAccess(boolean accessGranted)
    {
        m_trendGraphAccess = accessGranted;
    }

}
