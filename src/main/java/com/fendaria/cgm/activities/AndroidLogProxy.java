/*
 * Logger that forwards each call to the matching android.util.Log method when logcat output is
 * enabled, and otherwise writes nothing and returns 0. Unlike AndroidDatabaseLogProxy, it stores
 * no messages anywhere.
 */
package com.fendaria.cgm.activities;

import android.util.Log;

import com.fendaria.cgm.logging.Logger;

public class AndroidLogProxy implements Logger
{
	/**
	 * Fixed at construction. When it is false, every method returns 0 without calling Log.
	 */
	private final boolean m_shouldLogToLogcat;
	
	public AndroidLogProxy(boolean shouldLogToLogcat)
	{
		m_shouldLogToLogcat = shouldLogToLogcat;
	}
	
	@Override
	public int d(String tag, String msg)
	{
		return m_shouldLogToLogcat ? Log.d(tag, msg) : 0; 
	}
	
	@Override
	public int d(String tag, String msg, Throwable tr)
	{
		return m_shouldLogToLogcat ? Log.d(tag, msg, tr) : 0; 
	}
	
	@Override
	public int e(String tag, String msg)
	{
		return m_shouldLogToLogcat ? Log.e(tag, msg) : 0; 
	}
	
	@Override
	public int e(String tag, String msg, Throwable tr)
	{
		return m_shouldLogToLogcat ? Log.e(tag, msg, tr) : 0; 
	}
	
	@Override
	public int i(String tag, String msg)
	{
		return m_shouldLogToLogcat ? Log.i(tag, msg) : 0; 
	}
	
	@Override
	public int i(String tag, String msg, Throwable tr)
	{
		return m_shouldLogToLogcat ? Log.i(tag, msg, tr) : 0; 
	}
	
	@Override
	public int v(String tag, String msg)
	{
		return m_shouldLogToLogcat ? Log.v(tag, msg) : 0; 
	}
	
	@Override
	public int v(String tag, String msg, Throwable tr)
	{
		return m_shouldLogToLogcat ? Log.v(tag, msg, tr) : 0; 
	}
	
	@Override
	public int w(String tag, String msg)
	{
		return m_shouldLogToLogcat ? Log.w(tag, msg) : 0; 
	}
	
	@Override
	public int w(String tag, String msg, Throwable tr)
	{
		return m_shouldLogToLogcat ? Log.w(tag, msg, tr) : 0; 
	}
}
