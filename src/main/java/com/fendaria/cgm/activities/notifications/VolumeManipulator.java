/*
 * Plays alert sounds through one shared MediaHandler under audio focus and can briefly raise the
 * music and call volumes so an alert is heard on a muted phone. All state is static: the focus
 * request, the saved volumes with their changed flags, and two pending Runnables. Those Runnables
 * release focus and restore volumes after a delay on main-looper Handlers. playSound and stopSound
 * hold one lock, and stopSound runs the pending focus release at once and restores volumes itself.
 * Each Runnable clears its own reference when it runs, and a non-null reference is how the code
 * tells that a release or restore is still pending.
 */
package com.fendaria.cgm.activities.notifications;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.fendaria.cgm.activities.TheApplicationContext;
import com.fendaria.cgm.activities.VibrationHandler;
import com.fendaria.cgm.activities.media.MediaHandler;
import com.fendaria.cgm.logging.AppLog;
import com.fendaria.cgm.presentation_supplement.model.enums.DexAlertSound;
import com.fendaria.cgm.model.enums.AlertSound;
import com.fendaria.cgm.model.enums.SpeakerType;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class VolumeManipulator {
    private static final String TAG = VolumeManipulator.class.getName();
    private static final int STREAM_MUSIC = AudioManager.STREAM_MUSIC;
    private static final int STREAM_VOICE_CALL = AudioManager.STREAM_VOICE_CALL;
    /**
     * One handler serves all sounds, so every playSound and stopSound goes through the same
     * player.
     */
    private static MediaHandler m_mediaHandler = new MediaHandler(TAG);
    /**
     * Held by playSound and stopSound so that a play and a stop do not interleave.
     */
    private static final Object m_mediaPlayerLock = new Object();
    /**
     * Both handlers use the main looper, so the delayed restore and the focus release run on the
     * main thread.
     */
    private static Handler unmuteHandler = new Handler(Looper.getMainLooper());
    /**
     * Pending volume restore; non-null means raised volumes are still waiting to be put back.
     */
    static Runnable unmuteRunnable;
    /**
     * Volumes read before raising; each is written back only when its matching changed flag is
     * true.
     */
    static int oldMusicVolume;
    static int oldCallVolume;
    static boolean musicVolumeChanged = false;
    static boolean callVolumeChanged = false;
    private static Handler audioFocusHandler =
            new Handler(Looper.getMainLooper());
    /**
     * Pending focus release; it sets itself back to null after it runs.
     */
    static Runnable audioFocusRunnable;
    /**
     * Kept so the release can abandon the same request that was granted.
     */
    static AudioFocusRequest focusRequest;
    private static final int soundSuppressionNotificationId = 999;
    /**
     * Fractions of a stream's maximum volume for each override level; the headphone set is also
     * used during a call.
     */
    private static final double MUTE_OVERRIDE_PHONE_SPEAKER_0 = 0.0;
    private static final double MUTE_OVERRIDE_PHONE_SPEAKER_1 = 0.5;
    private static final double MUTE_OVERRIDE_PHONE_SPEAKER_2 = 1.0;
    private static final double MUTE_OVERRIDE_HEADPHONES_0 = 0.0;
    private static final double MUTE_OVERRIDE_HEADPHONES_1 = 0.25;
    private static final double MUTE_OVERRIDE_HEADPHONES_2 = 0.5;

	static{
		m_mediaHandler.setMediaPlayerErrorListener(new MediaHandler.ErrorListener() {
			@Override
			public void onMediaPlayerError(String errorName) {
				// Errors are ignored.
			}
		});
	}

    /**
     * Focus changes are not acted on. The same instance is passed to abandonAudioFocus, so before
     * O the release matches the request.
     */
    static AudioManager.OnAudioFocusChangeListener afChangeListener =
            new AudioManager.OnAudioFocusChangeListener() {
                public void onAudioFocusChange(int focusChange) {
                }
            };

	/**
	 * Play a sound through the MediaHandler.
	 * @param sound the sound to play
	 */
	public static void playSound(AlertSound sound) {
        synchronized (m_mediaPlayerLock) {
            AudioManager audioManager = (AudioManager) TheApplicationContext.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            // The mode is read only for the log message when focus is refused.
            int oldMode = audioManager.getMode();
            int result;

            // From O, focus is requested with alarm usage and transient gain, and is released
            // like the one before O.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build();

                focusRequest =
                    new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                            .setAudioAttributes(audioAttributes)
                            .setAcceptsDelayedFocusGain(false)
                            .build();
                result = audioManager.requestAudioFocus(focusRequest);

            }
            else {
                result = audioManager.requestAudioFocus(afChangeListener,
                        // Use the music stream.
                        AudioManager.STREAM_MUSIC,
                        // Request transient focus, letting others duck.
                        AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
            }

            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                // DexAlertSound.valueOf needs a constant with the same name as the AlertSound
                // value, or it throws IllegalArgumentException.
                DexAlertSound choice = DexAlertSound.valueOf(sound.name());
                // Focus is released after the sound's own duration plus one second, or an already
                // pending release is pushed back.
                setupAudioFocusAbandonment(choice.getDurationInSeconds());
            }
            else {
                String message = String.format(Locale.ENGLISH,
                        "Audio Focus not granted in mode: %d. Still going to play alert.",
                        oldMode);
                AppLog.e(TAG, message);
                // Vibration is added only when focus was refused; playback below happens either
                // way.
                VibrationHandler.vibrate();
            }
            // The sound plays on the music stream whether or not focus was granted.
            setStreamAndPlay(sound, STREAM_MUSIC);
        }
    }

	private static void setStreamAndPlay(AlertSound sound, int stream) {
        m_mediaHandler.play(sound, stream);
    }

    /**
     * Stop playing the current sound.
     */
    public static void stopSound() {
        synchronized (m_mediaPlayerLock) {
            m_mediaHandler.stop();
            // Releases focus now rather than waiting for the delayed release.
            abandonAudioFocusIfNecessary();
            // Same restore as the unmute Runnable, done here because that Runnable is cancelled
            // below.
            if (musicVolumeChanged) {
                getAudioManager().setStreamVolume(STREAM_MUSIC, oldMusicVolume, 0);
                musicVolumeChanged = false;
            }
            if (callVolumeChanged) {
                getAudioManager().setStreamVolume(STREAM_VOICE_CALL, oldCallVolume, 0);
                callVolumeChanged = false;
            }
            // The restore is done, so the next unmutePhone saves fresh volumes and raises them.
            unmuteHandler.removeCallbacks(unmuteRunnable);
            unmuteRunnable = null;
        }
    }

    private static void abandonAudioFocusIfNecessary() {
        // The callback is removed before running so the release does not happen a second time
        // later.
        audioFocusHandler.removeCallbacks(audioFocusRunnable);
        if (audioFocusRunnable != null) {
            audioFocusRunnable.run();
        }
    }

    public static SpeakerType getSpeakerType() {
        // Headphones means a Bluetooth A2DP device or a wired headset is reported as on.
        if (areHeadphonesPluggedIn()) {return SpeakerType.Headphones;}
        else {return SpeakerType.BuiltIn;}
    }

    public static void unmutePhone(int durationSeconds, int level) {
        // On a fixed-volume device only a warning is logged.
        if (getAudioManager().isVolumeFixed()) {
            AppLog.w(VolumeManipulator.class.getSimpleName(), "Could not override mute, as the phone didn't allow it!");
        } else {
            // While a restore is pending, volumes are not raised again. The restore is just pushed
            // to durationSeconds from now, without the extra second.
            if (unmuteRunnable != null) {
                unmuteHandler.removeCallbacks(unmuteRunnable);
                unmuteHandler.postDelayed(unmuteRunnable, TimeUnit.SECONDS.toMillis(durationSeconds));
            } else {
                actuallyUnmutePhone(durationSeconds, level);
            }
        }
    }

    /**
     * Saves both volumes, then raises the call stream during a call, and the music stream, which
     * the sound plays on, in any case. A volume already at or above the target is left unchanged.
     * Level 0 changes nothing but still schedules the restore.
     */
    private static void actuallyUnmutePhone(int durationSeconds, int level) {
        // Both volumes are saved on each call, including the call volume when no call is active.
        oldMusicVolume = getAudioManager().getStreamVolume(STREAM_MUSIC);
        oldCallVolume = getAudioManager().getStreamVolume(STREAM_VOICE_CALL);
        if (level != 0 && isUserInPhoneCall()) {
            // During a call the headphone factors apply: level 1 with a call maximum of 8 gives 8
            // × 0.25 = 2.
            int newVolume = (int) (getMaxVolumeLevelForNotifications(STREAM_VOICE_CALL) * getOverrideVolumePercentage(level));
            if (oldCallVolume < newVolume) {
                getAudioManager().setStreamVolume(STREAM_VOICE_CALL, newVolume, 0);
                callVolumeChanged = true;
            }
        }
        if (level != 0) {
            // Example on the speaker: a maximum of 15 at level 1 gives 15 × 0.5 = 7.5, cast to 7.
            // A current volume of 5 is raised to 7, and a volume of 9 is left as it is.
            int newVolume = (int) (getMaxVolumeLevelForNotifications(STREAM_MUSIC) * getOverrideVolumePercentage(level));
            if (oldMusicVolume < newVolume) {
                getAudioManager().setStreamVolume(STREAM_MUSIC, newVolume, 0);
                musicVolumeChanged = true;
            }
        }
        // Restores only the streams that were actually raised and clears its own reference, so the
        // next unmutePhone saves fresh volumes.
        unmuteRunnable = new Runnable() {
            @Override
            public void run() {
                if (musicVolumeChanged) {
                    getAudioManager().setStreamVolume(STREAM_MUSIC, oldMusicVolume, 0);
                    musicVolumeChanged = false;
                }
                if (callVolumeChanged) {
                    getAudioManager().setStreamVolume(STREAM_VOICE_CALL, oldCallVolume, 0);
                    callVolumeChanged = false;
                }
                unmuteRunnable = null;
            }
        };
        // Waits one second beyond the duration, so a 10-second restore runs after 11 seconds.
        unmuteHandler.postDelayed(unmuteRunnable, TimeUnit.SECONDS.toMillis(durationSeconds + 1));
    }

    /**
     * Cancels the pending restore and runs it now; with nothing pending it does nothing.
     */
    public static void remutePhoneImmediately() {
        unmuteHandler.removeCallbacks(unmuteRunnable);
        if (unmuteRunnable != null) {
            unmuteRunnable.run();
        }
    }

    /**
     * A pending release is rescheduled for durationSeconds from now; otherwise a new one is
     * created with one extra second.
     */
    private static void setupAudioFocusAbandonment(int durationSeconds) {
        if (audioFocusRunnable != null) {
            audioFocusHandler.removeCallbacks(audioFocusRunnable);
            audioFocusHandler.postDelayed(audioFocusRunnable, TimeUnit.SECONDS.toMillis(durationSeconds));
        }
        else {
            createDelayedAudioFocusAbandonment(durationSeconds);
        }
    }

    private static void createDelayedAudioFocusAbandonment(int durationSeconds) {
        audioFocusRunnable = new Runnable() {
            @Override
            public void run() {
                // Matches the request branch: the stored AudioFocusRequest from O, the listener
                // before O.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    getAudioManager().abandonAudioFocusRequest(focusRequest);
                } else {
                    getAudioManager().abandonAudioFocus(afChangeListener);
                }
                audioFocusRunnable = null;
            }
        };
        audioFocusHandler.postDelayed(audioFocusRunnable, TimeUnit.SECONDS.toMillis(durationSeconds + 1));
    }

    public static int getMaxVolumeLevelForNotifications(int streamType) {
        // Returns the stream's maximum volume index, which the override factors are multiplied by.
        return getAudioManager().getStreamMaxVolume(streamType);
    }

    private static boolean isUserInPhoneCall() {
        int callMode = getAudioManager().getMode();
        // MODE_IN_COMMUNICATION counts as a call as well as MODE_IN_CALL.
        if (callMode == AudioManager.MODE_IN_CALL || callMode == AudioManager.MODE_IN_COMMUNICATION) {
            return true;
        } else {return false;}
    }

    private static boolean areHeadphonesPluggedIn() {
        AudioManager am = (AudioManager) TheApplicationContext.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        boolean isBluetoothA2dpOn = am.isBluetoothA2dpOn();
        boolean isWiredHeadsetOn = am.isWiredHeadsetOn();

        return isBluetoothA2dpOn || isWiredHeadsetOn;
    }

    static AudioManager getAudioManager(){
        return (AudioManager) TheApplicationContext.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    private static double getOverrideVolumePercentage(int overrideLevel) {
        // Level 0 gives 0. Level 1 gives 0.25 on headphones or in a call, else 0.5. Level 2 and
        // any other value give 0.5 or 1.0 on the same condition.
        boolean onHeadphones = areHeadphonesPluggedIn() || isUserInPhoneCall();
        switch (overrideLevel){
            case 0:
                return MUTE_OVERRIDE_PHONE_SPEAKER_0;
            case 1:
                return onHeadphones ? MUTE_OVERRIDE_HEADPHONES_1 : MUTE_OVERRIDE_PHONE_SPEAKER_1;
            case 2:
            default:
                return onHeadphones ? MUTE_OVERRIDE_HEADPHONES_2 : MUTE_OVERRIDE_PHONE_SPEAKER_2;
        }
    }
}
