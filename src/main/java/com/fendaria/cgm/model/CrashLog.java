/*
 * Captures an exception for storage: its message, a text trace of the exception and all its
 * causes, the app version, the creation time, and the stack traces of the given threads as a
 * pretty-printed JSON array of strings. getStackTrace(Throwable, int) recurses down the cause
 * chain before writing its own frames, so the deepest cause comes first, labelled by its depth.
 * toString serializes the whole object to JSON.
 */
package com.fendaria.cgm.model;

import com.fendaria.cgm.time.SystemTime;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Set;

/**
 * Records a caught error together with the stack traces of other threads.
 */
public class CrashLog
{
    // This is the message passed to an exception
    @DatabaseColumn("message")
    private String m_message;

    // Stack trace of the exception and its causes
    @DatabaseColumn("stack_trace")
    private String m_stackTrace;

    // This is the time that this record was created
    @DatabaseColumn("recorded_time_stamp")
    @DatabasePrimaryKey
    @SuppressWarnings("unused")
    private SystemTime m_recordedTimeStamp;

    // Version of the app
    @DatabaseColumn("app_version")
    private String m_appVersion;

    // JSON of the stack traces of the given threads
    @DatabaseColumn("other_threads")
    private String m_otherThreads;

    private CrashLog() { }

    public CrashLog(Throwable ex, String appVersion, Set<Thread> threads)
    {
        m_message = ex.getMessage();
        m_stackTrace = getStackTrace(ex, 0);
        m_recordedTimeStamp = SystemTime.getCurrentSystemTime();
        m_appVersion = appVersion;

        // The set is copied into an array before the loop, and each thread's frames are joined one
        // per line.
        Thread[] threadArr = threads.toArray(new Thread[threads.size()]);
        ArrayList<String> otherThreadTraces = new ArrayList<>();
        for (Thread t : threadArr)
        {
            StackTraceElement[] traceArr = t.getStackTrace();
            String trace = "";
            for (StackTraceElement frame : traceArr)
            {
                trace += frame.toString();
                trace += "\n";
            }

            // A thread that reports no frames gives an empty trace and is left out of the JSON.
            if (!trace.isEmpty())
                otherThreadTraces.add(trace);
        }

        m_otherThreads = new GsonBuilder().setPrettyPrinting().create().toJson(otherThreadTraces);
    }

    /**
     * Recursion depth equals the length of the cause chain, and count numbers each level. For
     * example, if A is caused by B, calling this with (A, 0) first writes B's block as "Exception
     * 1: ...", then a newline, then A's block as "Exception 0: ...".
     */
    private String getStackTrace(Throwable ex, int count)
    {
        String trace = "";
        if (ex.getCause() != null)
        {
            trace += getStackTrace(ex.getCause(), count+1);
            trace += "\n";
        }

        StackTraceElement[] traceArr = ex.getStackTrace();

        trace += "Exception " + count + ": ";
        // Class.toString adds a "class " prefix before the name. Each frame line that follows
        // reads "(i) Class.method:line".
        trace += ex.getClass() + ": ";
        for (int i = 0; i < traceArr.length; ++i)
        {
            trace += "(" + i + ") ";
            trace += traceArr[i].getClassName() + ".";
            trace += traceArr[i].getMethodName() + ":";
            trace += traceArr[i].getLineNumber();
            trace += "\n";
        }

        return trace;
    }

    public String getAppVersion(){ return m_appVersion; }
    public String getMessage(){ return m_message; }
    public String getOtherThreads(){ return m_otherThreads; }
    public SystemTime getRecordedTimeStamp(){ return m_recordedTimeStamp; }
    public String getStackTrace(){ return m_stackTrace; }

    @Override public String toString()
    {
        // Pretty-printed JSON of all fields, with a new Gson instance built on each call.
        return (new GsonBuilder().setPrettyPrinting().create().toJson(this));
    }
}
