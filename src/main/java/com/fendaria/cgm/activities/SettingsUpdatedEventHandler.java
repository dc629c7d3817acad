package com.fendaria.cgm.activities;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the registered receivers that the user changed settings. The alert settings screens call
 * onSettingsUpdated after each save.
 */
public final class SettingsUpdatedEventHandler
{
	/**
	 * Names which group of user settings changed, for SettingsUpdatedEventHandler's receivers.
	 */
	public enum SETTINGS_SWITCH
	{
		ALERTS
	}

	public interface SettingsUpdatedReceiver
	{
		void evSettingsUpdated(SETTINGS_SWITCH setting);
	}

	private static final List<SettingsUpdatedReceiver> s_receivers = new CopyOnWriteArrayList<SettingsUpdatedReceiver>();

	private SettingsUpdatedEventHandler()
	{
	}

	public static void addReceiver(SettingsUpdatedReceiver receiver)
	{
		s_receivers.add(receiver);
	}

	public static void removeReceiver(SettingsUpdatedReceiver receiver)
	{
		s_receivers.remove(receiver);
	}

	public static void onSettingsUpdated()
	{
		for (SettingsUpdatedReceiver receiver : s_receivers)
		{
			receiver.evSettingsUpdated(SETTINGS_SWITCH.ALERTS);
		}
	}
}
