/*
 * Process-wide uncaught-exception handler that first records a crash log with the version name and
 * all live threads, then either kills the process or hands the crash to the previously installed
 * handler. The choice depends on how many crash logs the repository holds for recent windows, so
 * saving before counting matters.
 */
package com.fendaria.cgm;

import android.content.Context;
import android.content.pm.PackageManager;

import com.fendaria.cgm.model.CrashLog;
import com.fendaria.cgm.settings.CgmRepository;
import com.fendaria.cgm.test.InterceptedException;
import com.fendaria.cgm.time.SystemTime;

import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public final class CrashLogHandler implements Thread.UncaughtExceptionHandler
{
    private CgmRepository m_dal;
    private String m_versionNumber;
    private Thread.UncaughtExceptionHandler m_previousHandler;

    public CrashLogHandler(CgmRepository dal, Context context)
    {
        m_versionNumber = getVersionNumber(context);
        // Captured at construction, so the instance must be created before being installed as the
        // default handler, otherwise it would delegate to itself.
        m_previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        m_dal = dal;
    }
    
    private static String getVersionNumber(Context context)
    {
        try
        {
            return context.getApplicationContext().getPackageManager().
                    getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * The crash just saved falls inside both windows. Example: one earlier crash three minutes ago
     * plus this one gives two in five minutes, so it is too frequent; three earlier crashes this
     * week plus this one also reaches four.
     */
    private boolean isCrashFrequencyTooHigh()
    {
        List<CrashLog> weekLogs = m_dal.readCrashLogRecords(SystemTime.getCurrentSystemTime().subtractMilliseconds(TimeUnit.DAYS.toMillis(7)),
                                                            SystemTime.getCurrentSystemTime());

        List<CrashLog> shortLogs = m_dal.readCrashLogRecords(SystemTime.getCurrentSystemTime().subtractMilliseconds(TimeUnit.MINUTES.toMillis(5)),
                                                             SystemTime.getCurrentSystemTime());

        // Too frequent: at least 4 crashes in the last week or at least 2 in the last 5 minutes
        return (weekLogs.size() >= 4 || shortLogs.size() >= 2);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex)
    {
        // Failures while saving the crash log are ignored
        try
        {
            Set<Thread> threads = Thread.getAllStackTraces().keySet();
            m_dal.saveCrashLog(new CrashLog(ex, m_versionNumber, threads));
        }
        catch(Throwable ignore)
        {
        }
        
        // Intercepted test exceptions are always passed on to the previous handler
        if(ex instanceof InterceptedException)
        {
            m_previousHandler.uncaughtException(thread, ex);
            return;
        }
    
        // Frequent crashes go to the previous handler; otherwise the process is killed without
        // further handling.
        if(isCrashFrequencyTooHigh())
        {
            m_previousHandler.uncaughtException(thread, ex);
        }
        else
        {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
