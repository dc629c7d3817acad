package com.fendaria.cgm.activities;

import com.fendaria.cgm.alerts.AlertSystem;
import com.fendaria.cgm.alerts.EvAlert;
import com.fendaria.cgm.tech_support_logger.TechSupportLogger;

/**
 * Runs when the user acknowledges an alert dialog: logs it and acknowledges the alert's kind.
 */
class AcknowledgeAlertAction implements Runnable
{
	private final AlertSystem m_alertSystem;
	private final EvAlert m_alertEvent;

	AcknowledgeAlertAction(AlertSystem alertSystem, EvAlert alertEvent)
	{
		m_alertSystem = alertSystem;
		m_alertEvent = alertEvent;
	}

	@Override
	public void run()
	{
		TechSupportLogger.logAlertAcknowledged(m_alertEvent.getAlertKind());
		m_alertSystem.acknowledgeAlert(m_alertEvent.getAlertKind());
	}
}
