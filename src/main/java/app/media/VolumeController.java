/*
 * Wraps an AudioManager to raise or lower the volume of one stream with the system volume UI, and
 * to request or abandon transient audio focus for that stream. streamType starts at 0 until
 * setStreamType assigns it. release() abandons focus and drops the manager, so volume and focus
 * calls made afterwards do nothing.
 */
package app.media;

import android.media.AudioManager;

public class VolumeController {

    private AudioManager audioManager;

    public int volumeIndex = 0;

    public int streamType;

    public int maxVolume = 3;

    /** The streams a voice clip plays on: the earpiece (call) and the loudspeaker (music). */
    public final int earpieceStreamType = AudioManager.STREAM_VOICE_CALL;
    public final int speakerStreamType = AudioManager.STREAM_MUSIC;


    public VolumeController(AudioManager manager) {
        audioManager = manager;
    }

    public void increaseVolume() {
        if (audioManager != null) {
            audioManager.adjustStreamVolume(streamType,
                    AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
        }
    }

    public void decreaseVolume() {
        if (audioManager != null) {
            audioManager.adjustStreamVolume(streamType,
                    AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        }
    }

    public void setAudioFocus(boolean gain) {
        if (audioManager == null) {
            return;
        }
        if (gain) {
            // No focus listener is passed, so focus changes are not reported back here.
            audioManager.requestAudioFocus(null,
                    streamType, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        } else {
            audioManager.abandonAudioFocus(null);
        }
    }

    public void setStreamType(int type, boolean audioFocusAcquired) {
        streamType = type;
    }

    public void release() {
        setAudioFocus(false);
        audioManager = null;
    }

}
