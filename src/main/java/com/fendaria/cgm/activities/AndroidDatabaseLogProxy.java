/*
 * Logger that sends each message to logcat when enabled and saves Info-level and higher messages
 * to the repository's debug log. The constructor starts a dedicated HandlerThread, and database
 * writes are posted to it, so saveDebugLog runs there in posting order rather than on the caller's
 * thread. Each public level method first queues the database write, then returns logcat's result
 * or 0.
 */
package com.fendaria.cgm.activities;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.fendaria.cgm.settings.CgmRepository;
import com.fendaria.cgm.logging.Logger;
import com.fendaria.cgm.model.DebugLogRecord;

public class AndroidDatabaseLogProxy implements Logger
{
	/**
	 * Minimum level stored in the database. With the enum order below, Verbose and Debug are
	 * dropped, while Info, Warn and Error are saved.
	 */
	private static final LogLevel DATABASE_LOG_LEVEL = LogLevel.Info;
	
	final CgmRepository m_dal;
	private final HandlerThread m_handlerThread;
	private final Handler m_handler;
	private final boolean m_shouldLogToLogcat;

	public AndroidDatabaseLogProxy(CgmRepository dal, boolean shouldLogToLogcat)
	{
		this.m_dal = dal;
		// Started before the Handler is built because HandlerThread.getLooper gives no looper
		// until the thread is running.
		m_handlerThread = new HandlerThread("DatabaseLogger");
		m_handlerThread.start();
		m_handler = new Handler(m_handlerThread.getLooper());
		m_shouldLogToLogcat = shouldLogToLogcat;
	}

	private void logToDatabase(final LogLevel level, final String tag, String message)
	{
		logToDatabase(level, tag, message, null);
	}

	private void logToDatabase(final LogLevel level, final String tag, String message, Throwable tr)
	{
		if (level.isAboveThreshold(DATABASE_LOG_LEVEL))
		{

			// With a throwable, its localized message and the text of each stack frame are
			// appended to the message, with the frames following one another in stack order.
			if (tr != null)
			{
				message += "\nMessage: " + tr.getLocalizedMessage() + "\nStack trace: ";
				StackTraceElement[] stackTrace = tr.getStackTrace();
				for (StackTraceElement frame : stackTrace)
				{
					message += frame.toString();
				}
			}
			// The anonymous Runnable can only capture a variable that is never reassigned, and
			// message was reassigned above.
			final String logMessage = message;

			m_handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					AndroidDatabaseLogProxy.this.m_dal.saveDebugLog(new DebugLogRecord(tag, logMessage));
				}
			});
		}
	}

	@Override
	public int d(String tag, String msg)
	{
		logToDatabase(LogLevel.Debug, tag, msg);
		// Logcat output and database logging are independent. With the flag off, nothing goes to
		// logcat and 0 is returned, but Info and higher are still saved.
		return m_shouldLogToLogcat ? Log.d(tag, msg) : 0;
	}

	@Override
	public int d(String tag, String msg, Throwable tr)
	{
		logToDatabase(LogLevel.Debug, tag, msg, tr);
		return m_shouldLogToLogcat ? Log.d(tag, msg, tr) : 0;
	}

	@Override
	public int e(String tag, String msg)
	{
		logToDatabase(LogLevel.Error, tag, msg);
		return m_shouldLogToLogcat ? Log.e(tag, msg) : 0;
	}

	@Override
	public int e(String tag, String msg, Throwable tr)
	{
		logToDatabase(LogLevel.Error, tag, msg, tr);
		return m_shouldLogToLogcat ? Log.e(tag, msg, tr) : 0;
	}

	@Override
	public int i(String tag, String msg)
	{
		logToDatabase(LogLevel.Info, tag, msg);
		return m_shouldLogToLogcat ? Log.i(tag, msg) : 0;
	}

	@Override
	public int i(String tag, String msg, Throwable tr)
	{
		logToDatabase(LogLevel.Info, tag, msg, tr);
		return m_shouldLogToLogcat ? Log.i(tag, msg, tr) : 0;
	}

	@Override
	public int v(String tag, String msg)
	{
		logToDatabase(LogLevel.Verbose, tag, msg);
		return m_shouldLogToLogcat ? Log.v(tag, msg) : 0;
	}

	@Override
	public int v(String tag, String msg, Throwable tr)
	{
		logToDatabase(LogLevel.Verbose, tag, msg, tr);
		return m_shouldLogToLogcat ? Log.v(tag, msg, tr) : 0;
	}

	@Override
	public int w(String tag, String msg)
	{
		logToDatabase(LogLevel.Warn, tag, msg);
		return m_shouldLogToLogcat ? Log.w(tag, msg) : 0;
	}

	@Override
	public int w(String tag, String msg, Throwable tr)
	{
		logToDatabase(LogLevel.Warn, tag, msg, tr);
		return m_shouldLogToLogcat ? Log.w(tag, msg, tr) : 0;
	}

	// log levels in ascending order of severity
	private enum LogLevel
	{
		Verbose, Debug, Info, Warn, Error;

		/**
		 * Compares by declaration order, so the order of the constants sets the threshold.
		 * Example: Debug (ordinal 1) against Info (ordinal 2) is negative and is not saved, while
		 * Warn (ordinal 3) is positive and is saved.
		 */
		boolean isAboveThreshold(LogLevel threshold)
		{
			return compareTo(threshold) >= 0;
		}
	}
}
