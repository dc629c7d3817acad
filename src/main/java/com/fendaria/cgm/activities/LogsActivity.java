package com.fendaria.cgm.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.fendaria.cgm.database.CgmDatabase;
import com.fendaria.cgm.model.DebugLogRecord;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.platform_database.database.CgmDatabaseComponent;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The hidden log screen (ten quick taps on the drawer title): the app's debug log of the last
 * day, oldest first, as AndroidDatabaseLogProxy stored it. The database is opened once per
 * process through its own handle, which CgmDatabaseComponent's shared lock allows.
 */
public class LogsActivity extends Activity
{
    private static final long SHOWN_SECONDS = TimeUnit.DAYS.toSeconds(1);
    private static CgmDatabase s_database;

    private static synchronized CgmDatabase getDatabase(Activity activity)
    {
        if (s_database == null)
        {
            s_database = new CgmDatabaseComponent(activity.getApplicationContext(), false);
        }
        return s_database;
    }

    final void readLogs()
    {
        SystemTime now = SystemTime.getCurrentSystemTime();
        List<DebugLogRecord> records = getDatabase(this).readDebugLogRecords(now.subtractSeconds(SHOWN_SECONDS), now);

        final StringBuilder text = new StringBuilder();
        for (DebugLogRecord record : records)
        {
            text.append(DateFormat.format("MM-dd HH:mm:ss", record.getRecordedTimeStamp().getTimeInSeconds() * 1000))
                    .append(' ').append(record.getTag())
                    .append(": ").append(record.getMessage())
                    .append('\n');
        }

        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                findViewById(R.id.logs_progress).setVisibility(View.GONE);
                TextView logsText = (TextView) findViewById(R.id.logs_text);
                if (text.length() > 0)
                {
                    logsText.setText(text);
                }
                else
                {
                    logsText.setText(R.string.logs_empty);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logs);

        // The database is read off the UI thread.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                readLogs();
            }
        }, "LogsReader").start();
    }
}
