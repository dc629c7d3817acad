package com.fendaria.cgm.activities;

/**
 * Names which group of user settings changed, for SettingsUpdatedEventHandler's receivers.
 */
public final class UserSettings2
{
	public enum SETTINGS_SWITCH
	{
		ALERTS
	}

	private UserSettings2()
	{
	}
}
