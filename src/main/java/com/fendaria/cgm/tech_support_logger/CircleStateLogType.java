package com.fendaria.cgm.tech_support_logger;

/**
 * Circle widget states that show text instead of an EGV. Each carries its matching log subtype,
 * whose display string is logged as the circle state.
 */
public enum CircleStateLogType
{
    ErrorCircle(TechSupportLogSubtype.CircleStateLog_ErrorCircle),
    WarmUpCircle(TechSupportLogSubtype.CircleStateLog_WarmUpCircle),
    PairingCircle(TechSupportLogSubtype.CircleStateLog_PairingCircle);

    private final TechSupportLogSubtype m_logSubtype;

    CircleStateLogType(TechSupportLogSubtype logSubtype)
    {
        m_logSubtype = logSubtype;
    }

    public TechSupportLogSubtype getLogSubtype()
    {
        return m_logSubtype;
    }
}
