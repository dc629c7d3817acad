package com.fendaria.cgm.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fendaria.cgm.LocalServerApplication;
import com.fendaria.cgm.settings.SettingsStore;
import com.fendaria.cgm.share.ShareServiceComponent;
import com.fendaria.cgm.share.webservice.ShareWebservice;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Test helper for the screens of the real application (LocalServerApplication): runs a user's
 * action and then everything the app started for it (its worker threads, AsyncTasks, handler
 * threads and what they post to the main looper) to the end.
 */
public final class ScreenTesting
{
    public interface Action
    {
        void run() throws Throwable;
    }

    /**
     * Call from @Before: AsyncTasks run on threads of their own, which act() waits for, and the
     * FileProvider reads this test's directories afresh.
     */
    public static void setUp() throws Exception
    {
        ShadowPausedAsyncTask.overrideExecutor(runnable -> new Thread(runnable, "AsyncTask").start());
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    public static void act(Action action) throws Throwable
    {
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        action.run();
        long deadline = System.currentTimeMillis() + 30000;
        while (true)
        {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = false;
            Set<Thread> looperThreads = new HashSet<>();
            for (Looper looper : ShadowLooper.getAllLoopers())
            {
                looperThreads.add(looper.getThread());
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive() && !shadowOf(looper).isIdle())
                {
                    shadowOf(looper).idle();
                    busy = true;
                }
            }
            for (Thread thread : Thread.getAllStackTraces().keySet())
            {
                if (!before.contains(thread) && !looperThreads.contains(thread) && thread.isAlive() && !isIdleWorker(thread))
                {
                    assertFalse("still running: " + thread.getName(), System.currentTimeMillis() > deadline);
                    thread.join(100);
                    busy = true;
                }
            }
            // What the threads posted before they ended is run in the next round.
            for (Looper looper : ShadowLooper.getAllLoopers())
            {
                busy |= looper.getThread().isAlive() && !shadowOf(looper).isIdle();
            }
            if (!busy) { return; }
        }
    }

    /**
     * A pool's worker that waits for a task (the framework's AsyncTask pool keeps one), or one of
     * the JDK's own threads, such as the HTTP keep-alive timer. (The test's main thread is a
     * daemon, and so are the threads it starts: being a daemon tells nothing here.)
     */
    private static boolean isIdleWorker(Thread thread)
    {
        if (thread.getClass().getName().equals("jdk.internal.misc.InnocuousThread")) { return true; }
        for (StackTraceElement frame : thread.getStackTrace())
        {
            if (frame.getMethodName().equals("getTask")) { return thread.getState() != Thread.State.RUNNABLE; }
        }
        return false;
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) throws Throwable
    {
        final Object[] activity = new Object[1];
        act(() -> activity[0] = (intent == null ? Robolectric.buildActivity(type) : Robolectric.buildActivity(type, intent)).setup().get());
        return type.cast(activity[0]);
    }

    /** The screen the activity started last, as the system would open it. */
    public static <T extends Activity> T openNext(Activity from, Class<T> type) throws Throwable
    {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    /** Edits and saves a DexListEditTextView row. */
    public static void editRow(View row, String text) throws Throwable
    {
        act(() ->
        {
            row.findViewById(R.id.dex_list_edit_button).performClick();
            ((EditText) row.findViewById(R.id.dex_list_edit_text)).setText(text);
            row.findViewById(R.id.dex_list_edit_button).performClick();
        });
    }

    /** Lets an app of another package answer the intent. */
    public static void installHandler(Intent intent)
    {
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = "other.app";
        handler.activityInfo.name = "other.app.Handler";
        handler.activityInfo.applicationInfo = new ApplicationInfo();
        handler.activityInfo.applicationInfo.packageName = "other.app";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, handler);
    }

    public static String toast()
    {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    public static SettingsStore settings()
    {
        return ActivitiesConnections.instance().getCgmPresentationExtension().getKeyValues();
    }

    /** The app's own share web service, to read what the server holds. */
    public static ShareWebservice shareServer()
    {
        return ((ShareServiceComponent) ActivitiesConnections.instance().getShareComponent()).getWebservice();
    }

    public static void login() throws Throwable
    {
        act(() -> ActivitiesConnections.instance().getShareComponent().login(LocalServerApplication.ACCOUNT, LocalServerApplication.PASSWORD));
    }
}
