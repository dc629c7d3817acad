package com.fendaria.cgm.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

/**
 * Downloads the user guide PDF (CheckOrDownloadTask, which keeps a current copy) and hands it to
 * a PDF viewer. The copy lies in the external cache, which the app's FileProvider shares.
 */
public class UserGuideActivity extends Activity
{
    private static final String USER_GUIDE_FILE = "user_guide.pdf";

    File m_localFileIFU;
    boolean m_downloadComplete;
    boolean m_inForeground;
    ProgressBar m_downloadHorizontalProgressBar;
    TextView m_percentText;
    private CheckOrDownloadTask m_downloadTask;

    /**
     * Opens the downloaded guide in a PDF viewer and leaves this screen. Without a viewer a red
     * toast says so and the screen stays.
     */
    final void attemptOpenPDF()
    {
        Uri uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", m_localFileIFU);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        if (intent.resolveActivity(getPackageManager()) != null)
        {
            startActivity(intent);
            finish();
        }
        else
        {
            new ToastHelper(this).showRedXToast(R.string.user_guide_no_pdf_viewer);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_guide);
        m_downloadHorizontalProgressBar = (ProgressBar) findViewById(R.id.user_guide_progress);
        m_percentText = (TextView) findViewById(R.id.user_guide_percent);

        m_localFileIFU = new File(getExternalCacheDir(), USER_GUIDE_FILE);
        m_downloadTask = new CheckOrDownloadTask(this);
        m_downloadTask.execute();
    }

    @Override
    protected void onDestroy()
    {
        m_downloadTask.cancel(false);
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        m_inForeground = false;
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        m_inForeground = true;

        // A download that ended while the user was away is opened on return.
        if (m_downloadComplete)
        {
            attemptOpenPDF();
        }
    }
}
