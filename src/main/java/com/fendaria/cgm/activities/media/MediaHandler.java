/*
 * Gives callers a non-blocking front for audio: the constructor starts an AudioHandlerThread named
 * by the tag, and play, stop and destroy each post a message to it and return at once.
 */
package com.fendaria.cgm.activities.media;

import android.os.Message;

import com.fendaria.cgm.activities.TheApplicationContext;
import com.fendaria.cgm.model.enums.AlertSound;

public class MediaHandler
{
	/**
	 * Message codes matched by AudioHandlerThread.handleMessage.
	 */
	static final int PLAY = 1;
	static final int STOP = 2; //Stop plus Reset for MediaPlayer object
	static final int DESTROY = 3;
	/**
	 * Passing 0 as the stream keeps the player's default stream type.
	 */
	public static final int NO_STREAM_TYPE = 0;
	ErrorListener m_errorListener;
	AudioHandlerThread m_audioHandlerThread;
	
	String TAG;
	String packageName;
		
	public MediaHandler(String tag)
	{
		TAG = tag;
		packageName = TheApplicationContext.getApplicationContext().getPackageName();
		m_audioHandlerThread = new AudioHandlerThread(this, tag);
		m_audioHandlerThread.start();
	}
	
	/**
	 * Queued behind earlier messages; the thread releases the player and quits its looper.
	 */
	public void destroy()
	{
		Message m = new Message();
		m.what = DESTROY;
		m_audioHandlerThread.getHandler().sendMessage(m);
	}
	
	public void play(AlertSound sound, int stream)
	{
		Message m = Message.obtain();
		m.what = PLAY;
		m.obj = sound;
		m.arg1 = stream;
		m_audioHandlerThread.getHandler().sendMessage(m);
	}

	public void setMediaPlayerErrorListener(ErrorListener listener)
	{
		m_errorListener = listener;
	}

	public void stop()
	{
		Message m = Message.obtain();
		m.what = STOP;
		m_audioHandlerThread.getHandler().sendMessage(m);		
	}

	public interface ErrorListener
	{
		public void onMediaPlayerError(String string);
	}
}
