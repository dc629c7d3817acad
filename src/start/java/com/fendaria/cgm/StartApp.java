/*
 * Runs the app under Robolectric as a single test. A local server starts before the class and
 * stops after it. The launcher intent is then built into its activity; if that activity at once
 * starts another, that one is built instead. After the main looper idles, the screen's decor view
 * is drawn into a PNG and its visible texts, headed by the activity's simple name, are written one
 * per line beside it.
 */
package com.fendaria.cgm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import localserver.LocalServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start on Robolectric, its host here: the local server on the port the app's built-in
 * URLs name, the application from the manifest, and the manifest's launcher activity, which opens
 * the first screen. That screen is written as screen.png with its visible texts in texts.txt to
 * the folder the start.out property names.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
    /**
     * Shared by the class-level hooks: startServer assigns it before the test, and stopServer
     * stops it after.
     */
    private static LocalServer s_server;

    @BeforeClass
    public static void startServer() throws IOException
    {
        s_server = LocalServer.start(8080, "pat@example.com", "Secret-42");
    }

    @AfterClass
    public static void stopServer()
    {
        s_server.stop();
    }

    @Test
    public void start() throws IOException
    {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = Robolectric.buildActivity(classOf(launch), launch).setup().get();
        // A launcher that forwards, such as a splash, records the activity it started here instead
        // of showing a screen; only one hop is followed, so a second forward would leave the
        // middle activity as the captured screen.
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next != null) { screen = Robolectric.buildActivity(classOf(next), next).setup().get(); }
        // Runs the main thread's posted work so the screen is filled in before it is drawn and
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        // Without the property, the relative folder start-output resolves against the working
        // directory of the test run.
        File out = new File(System.getProperty("start.out", "start-output"));
        out.mkdirs();
        View root = screen.getWindow().getDecorView();
        // A decor view of width or height 0 is raised to 1 because createBitmap rejects zero
        // sizes; an unmeasured view thus yields a blank 1×1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream png = new FileOutputStream(new File(out, "screen.png")))
        {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        List<String> texts = new ArrayList<>();
        texts.add(screen.getClass().getSimpleName());
        collectTexts(root, texts);
        Files.write(new File(out, "texts.txt").toPath(), texts, StandardCharsets.UTF_8);
        System.out.println("The first screen, " + screen.getClass().getSimpleName() + ", is in " + out.getAbsolutePath());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) throws IOException
    {
        try
        {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        }
        catch (ClassNotFoundException e)
        {
            throw new IOException(e);
        }
    }

    /**
     * Depth first, parent before children in child order; a view that is INVISIBLE or GONE drops
     * its whole subtree, and TextViews with empty text add nothing.
     */
    private static void collectTexts(View view, List<String> texts)
    {
        if (view.getVisibility() != View.VISIBLE) { return; }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
        { texts.add(((TextView) view).getText().toString()); }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) { collectTexts(((ViewGroup) view).getChildAt(i), texts); }
        }
    }
}
