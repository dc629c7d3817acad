/*
 * Gives the app one static logging entry point that forwards every call to a replaceable Logger
 * and returns whatever that logger returns. It starts with an AndroidLogProxy, and a call to
 * initialize replaces it for all later calls.
 */
package com.fendaria.cgm.logging;

import com.fendaria.cgm.activities.AndroidLogProxy;

/**
 * The app's log: every call goes to the Logger given to initialize, logcat until then.
 */
public final class AppLog
{
    private static Logger s_logger = new AndroidLogProxy(true);

    private AppLog()
    {
    }

    public static void initialize(Logger logger)
    {
        // Passing null here makes every later logging call throw NullPointerException.
        s_logger = logger;
    }

    /**
     * Each method forwards its tag, message and throwable unchanged to the logger that is current
     * at the time of the call.
     */
    public static int d(String tag, String msg) { return s_logger.d(tag, msg); }

    public static int d(String tag, String msg, Throwable tr) { return s_logger.d(tag, msg, tr); }

    public static int e(String tag, String msg) { return s_logger.e(tag, msg); }

    public static int e(String tag, String msg, Throwable tr) { return s_logger.e(tag, msg, tr); }

    public static int i(String tag, String msg) { return s_logger.i(tag, msg); }

    public static int i(String tag, String msg, Throwable tr) { return s_logger.i(tag, msg, tr); }

    public static int v(String tag, String msg) { return s_logger.v(tag, msg); }

    public static int v(String tag, String msg, Throwable tr) { return s_logger.v(tag, msg, tr); }

    public static int w(String tag, String msg) { return s_logger.w(tag, msg); }

    public static int w(String tag, String msg, Throwable tr) { return s_logger.w(tag, msg, tr); }
}
