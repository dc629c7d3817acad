package com.fendaria.cgm.model.enums;

/**
 * State of a follower's subscription, as the share server numbers it.
 */
public enum FollowerState
{
    Unknown(0),
    Active(1),
    PausedByPublisher(2),
    Invited(3);

    private final int m_stateNumber;

    FollowerState(int stateNumber)
    {
        m_stateNumber = stateNumber;
    }

    /**
     * @return The state with the given server number, Unknown for any other number.
     */
    public static FollowerState fromStateNumber(int stateNumber)
    {
        for (FollowerState state : values())
        {
            if (state.m_stateNumber == stateNumber) { return state; }
        }
        return Unknown;
    }
}
