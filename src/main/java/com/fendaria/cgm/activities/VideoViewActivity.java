/*
 * Plays the sensor insertion tutorial video full screen with media controls, then returns
 * RESULT_OK and closes itself when playback ends.
 */
package com.fendaria.cgm.activities;

import android.app.Activity;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Used for displaying ANDROID tutorial video view Activity
*/

public class VideoViewActivity extends Activity {

    VideoView m_videoView;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_view);
        // getStringExtra returns null when the extra is absent, so savedVideo can be null here;
        // the check before seekTo allows for that.
        String savedVideo = "";

        if (getIntent() != null)
            savedVideo = getIntent().getStringExtra("video");

        m_videoView = (VideoView)findViewById(R.id.videoView);
        // The video address is a string resource followed by the same localized suffix that
        // WebUrlBuilder gives the other web links.
        Uri video = Uri.parse(getString(R.string.sensor_insertion_video_url) + WebUrlBuilder.getLocalizedUrl(this.getApplicationContext()));

        m_videoView.setMediaController(new MediaController(this));
        m_videoView.setVideoURI(video);

        // When playback ends, the activity reports completion and closes itself.
        m_videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer)
            {
                mediaPlayer.stop();
                setResult(RESULT_OK);
                finish();
            }
        });
        m_videoView.requestFocus();
        m_videoView.start();

        // jump past the start of the video for transmitter attachment
        if (savedVideo != null && savedVideo.equalsIgnoreCase("TxAttach"))
        {
            // seekTo takes milliseconds, so playback jumps to 201 seconds in, after start has
            // already been called.
            m_videoView.seekTo(201000);
        }
	}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Playback is stopped explicitly because the default back handling only finishes the
        // activity.
        m_videoView.stopPlayback();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }
}
