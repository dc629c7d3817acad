/*
 * Runs a background looper that owns one MediaPlayer and carries out PLAY, STOP and DESTROY
 * messages posted by MediaHandler through getHandler. Because every player call happens inside
 * handleMessage, the player is only touched on this thread. The player is created lazily when a
 * message arrives and none exists. A player error destroys it and notifies MediaHandler's error
 * listener, so the next message builds a fresh one. PLAY first stores the resource id and stream
 * from the message, then runs reset, setDataSource, prepare and start in that order.
 */
package com.fendaria.cgm.activities.media;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.fendaria.cgm.activities.TheApplicationContext;
import com.fendaria.cgm.logging.AppLog;
import com.fendaria.cgm.model.enums.AlertSound;

import java.io.IOException;

class AudioHandlerThread extends HandlerThread implements Handler.Callback
{
	private MediaPlayer m_mediaPlayer;
	/**
	 * Set from the PLAY message just before startPlayingNewAudio reads it.
	 */
	private int m_resourceId;
	/**
	 * Stream type from the message's arg1; 0 or less leaves the player's default stream.
	 */
	private int m_stream;
	private Handler mHandler;
	/**
	 * Supplies the log tag, package name, error listener and the thread reference that DESTROY
	 * quits.
	 */
	final MediaHandler mediaHandler;

	public AudioHandlerThread(MediaHandler handler, String threadName)
	{
		super(threadName);
		this.mediaHandler = handler;
	}

	/**
	 * Nulling the field lets handleMessage create a new player on the next message.
	 */
	final void destroyLocalPlayer()
	{
		if (m_mediaPlayer != null)
		{
			m_mediaPlayer.reset(); //place mediaPlayer into unitialized state
			m_mediaPlayer.release();
			m_mediaPlayer = null;
		}
	}

	private void playSound()
	{
		try
		{
			this.m_mediaPlayer.start();
		}
		catch(IllegalStateException e)
		{
			AppLog.e(mediaHandler.TAG, "Cannot start media player: ", e);
			// reset returns the player to its idle state so a later PLAY can set a new data
			// source.
			this.m_mediaPlayer.reset();
		}
	}

	private void setupMediaPlayer()
	{
		m_mediaPlayer = new MediaPlayer();
		m_mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener()
		{
			@Override
			public boolean onError(MediaPlayer mediaPlayer, int what, int extra)
			{
				AppLog.e(mediaHandler.TAG, "POSSIBLE CRITICAL ERROR - media player error: (" + what + "," + extra + ")");
				destroyLocalPlayer();
				// Reports through MediaHandler's listener after the player is destroyed.
				mediaHandler.m_errorListener.onMediaPlayerError("MEDIAPLAYER ERROR");
				return false;
			}
		});
	}

	private void startPlayingNewAudio(Context context)
	{
		if (this.m_mediaPlayer == null)
		{
			AppLog.e(mediaHandler.TAG, "Cannot start. Media player is null!");
		}
		else
		{
			try
			{
				// setDataSource is only allowed from the idle state, so any current sound is reset
				// first.
				stopPlayingExistingAudio();

				AssetFileDescriptor afd = context.getResources().openRawResourceFd(this.m_resourceId);

				try
				{
					this.m_mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				}
				finally
				{
					// Closed whether setDataSource succeeds or throws.
					afd.close();
				}

				if (this.m_stream > 0)
				{
					this.m_mediaPlayer.setAudioStreamType(this.m_stream);
				}

				// prepare blocks, but only this thread, not the caller of MediaHandler.play.
				this.m_mediaPlayer.prepare();
				playSound();
			}
			catch (IllegalStateException e)
			{
				AppLog.e(mediaHandler.TAG, "Failed to prepare mediaplayer for playback: ", e);
				this.m_mediaPlayer.reset();
			}
			catch (IllegalArgumentException e)
			{
				AppLog.e(mediaHandler.TAG, "Failed to prepare mediaplayer for playback: ", e);
				// The RuntimeException propagates to handleMessage's catch, which logs it and
				// returns false.
				throw new RuntimeException(e);
			}
			catch (IOException e)
			{
				AppLog.e(mediaHandler.TAG, "Failed to prepare mediaplayer for playback: ", e);
				throw new RuntimeException(e);
			}
			catch (Exception e)
			{
				AppLog.e(mediaHandler.TAG, "Failed to prepare mediaplayer for playback: ", e);
			}
		}
	}

	private void stopPlayingExistingAudio()
	{
		if (this.m_mediaPlayer != null)
		{
			this.m_mediaPlayer.reset(); //place mediaPlayer into unitialized state
		}
	}

	/**
	 * synchronized so that concurrent callers share one Handler. getLooper waits until the
	 * thread's looper exists.
	 */
	public synchronized Handler getHandler()
	{
		if (this.mHandler == null)
		{
			this.mHandler = new Handler(this.getLooper(), this);
		}

		return this.mHandler;
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		boolean bRet = false;
		try
		{
			// Runs before the switch, so even DESTROY first creates a player, which it then
			// releases.
			if (this.m_mediaPlayer == null)
			{
				setupMediaPlayer();
			}

			Context context = TheApplicationContext.getApplicationContext();

			switch (msg.what)
			{
				case MediaHandler.DESTROY:
				{
					destroyLocalPlayer();

					// Ends the looper, so messages sent after this are not handled.
					mediaHandler.m_audioHandlerThread.quit();

					bRet = true;
					break;
				}

				case MediaHandler.PLAY:
				{
					AlertSound sound = (AlertSound)msg.obj;
					String soundName = sound.getAlertSoundFileName();
					Resources resources = context.getResources();

					// Maps the sound's file name to a raw resource in the app's package;
					// getIdentifier returns 0 when no such resource exists.
					this.m_resourceId =  resources.getIdentifier(soundName, "raw", mediaHandler.packageName);
					this.m_stream = msg.arg1;
					startPlayingNewAudio(context);

					bRet = true;
					break;
				}

				case MediaHandler.STOP:
				{
					stopPlayingExistingAudio();

					bRet = true;
					break;
				}

				default:
				{
					// Caught below, so an unknown code only logs and returns false.
					throw new IllegalArgumentException("unknown message handler msg received");
				}
			}
		}
		catch (Exception ex)
		{
			AppLog.e(mediaHandler.TAG, "Exception thrown while handling thread message: ", ex);
			bRet = false;
		}

		return bRet;
	}
}
