package com.fendaria.cgm.activities;

import android.os.AsyncTask;

import com.fendaria.cgm.logging.AppLog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

/**
 * Downloads the user manual into the activity's local file only when that file is stale or its
 * size differs. A true result means the file is ready to open.
 */
public class CheckOrDownloadTask extends AsyncTask<Void,Integer,Boolean>
{
    final UserGuideActivity activity;

    public CheckOrDownloadTask(UserGuideActivity activity)
    {
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(Void... params)
    {
        try
        {
            // get the input stream for downloading the file
            // The manual lies under the website's base address, which the CountryUrl setting holds
            // (R.string.url_user_manual names the same place on the default website).
            String fileUrl = ActivitiesConnections.instance().getCgmPresentationExtension().getKeyValues().getCountryUrl() + "user-guide/" + WebUrlBuilder.getLocalizedUrl(this.activity.getApplicationContext());
            URL url = new URL(fileUrl);
            AppLog.i("Test", this.activity.getString(R.string.url_user_manual));

            HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
            urlConnection.setRequestMethod("GET");

            urlConnection.connect();
            long fileLength = urlConnection.getContentLength();

            // Re-download when the local length differs from the server's Content-Length, or when
            // the file is 12 hours old or more. A length of -1 (unknown) never equals a file
            // length, so such a response always downloads.
            if (this.activity.m_localFileIFU.length() != fileLength || this.activity.m_localFileIFU.lastModified() + TimeUnit.HOURS.toMillis(12) <= System.currentTimeMillis())
            {
                //update pdf every 12 hours or if the size is different.

                // Write the input stream into the local file, signal progress as we go
                this.activity.m_localFileIFU.delete();
                this.activity.m_localFileIFU.createNewFile();

                // Cleared before writing and set only after the loop ends, so a cancelled or
                // failed download leaves it false.
                this.activity.m_downloadComplete = false;
                FileOutputStream fos = new FileOutputStream(this.activity.m_localFileIFU);
                try
                {
                    InputStream inputStream = urlConnection.getInputStream();
                    byte[] buffer = new byte[50 * 1024];
                    int readBytes;
                    while ((readBytes = inputStream.read(buffer)) > 0)
                    {
                        // Cancellation is checked once per read chunk of up to 50 KB.
                        if (isCancelled())
                        {
                            return false;
                        }
                        fos.write(buffer, 0, readBytes);
                        // Progress is bytes on disk over Content-Length, e.g. 512000 of 2048000 bytes
                        // gives 25.
                        // An unknown length (-1) shows no progress.
                        if (fileLength > 0)
                        {
                            float percentage = (this.activity.m_localFileIFU.length() / (float)fileLength) * 100;
                            publishProgress((int)percentage);
                        }
                    }
                    this.activity.m_downloadComplete = true;
                }
                finally
                {
                    fos.close();
                    urlConnection.disconnect();
                }
            }
            else
            {
                // The file is current, so the bar shows full progress without downloading.
                publishProgress(100);
                this.activity.m_downloadComplete = true;
                urlConnection.disconnect();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        // Runs on the UI thread, and opens the PDF only if the user is still on that screen.
        if (result)
        {
            if (this.activity.m_inForeground)
            {
                this.activity.attemptOpenPDF(); // download OK, user is here, open it now
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress)
    {
        // progress[0] is a whole percentage, normally 0 to 100.
        this.activity.m_downloadHorizontalProgressBar.setProgress(progress[0]);
        this.activity.m_percentText.setText(String.format(this.activity.getResources().getString(R.string.download_percentage), Integer.toString(progress[0])));
    }
}
