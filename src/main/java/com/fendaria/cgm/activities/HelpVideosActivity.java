package com.fendaria.cgm.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;

/**
 * The help videos: each row plays its part of the insertion video in VideoViewActivity, whose
 * "video" extra "TxAttach" starts at the transmitter attachment. Without a network a red toast
 * is shown instead.
 */
public class HelpVideosActivity extends Activity
{
    /** Returns true if an internet connection is available on the device */
    private boolean isNetworkAvailable()
    {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    private void playVideo(String video)
    {
        if (isNetworkAvailable())
        {
            Intent intent = new Intent(this, VideoViewActivity.class);
            intent.putExtra("video", video);
            startActivity(intent);
        }
        else
        {
            new ToastHelper(this).showRedXToast(R.string.toast_no_internet);
        }
    }

    public void onClickSensorInsertionVideo(View view)
    {
        playVideo("");
    }

    public void onClickTransmitterAttachVideo(View view)
    {
        playVideo("TxAttach");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_videos);
    }
}
