package cn.pelranor.zsyl.qmdd.live.view;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.WindowManager;

/**
 * Turns a swipe over the video into one of three gestures, chosen by its first move: across the
 * view seeks, up or down on the left half changes the screen brightness, on the right half the
 * volume. It applies brightness and volume itself and reports each step to the callback.
 */
public class VideoGestureUtil {

    public interface GestureCallback {
        /** The seek target in percent of the video, not yet clamped to 0..100. */
        void onSeekGesture(int percent);

        /** The new window brightness, 0 to 1. */
        void onBrightnessGesture(float brightness);

        /** The new music stream volume, in percent of its maximum. */
        void onVolumeGesture(float volume);
    }

    private static final int NONE = 0, SEEK = 1, BRIGHTNESS = 2, VOLUME = 3;

    private final Context context;
    private final AudioManager audioManager;
    private GestureCallback callback;
    private int mode = NONE;
    private int viewWidth;
    private float startPercent;
    private float startBrightness;
    private int startVolume;

    public VideoGestureUtil(Context context) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void setCallback(GestureCallback callback) {
        this.callback = callback;
    }

    /** Starts a new gesture from the view's width and the current progress share (0 to 1). */
    public void reset(int viewWidth, float progressPer) {
        this.viewWidth = viewWidth;
        startPercent = progressPer * 100f;
        mode = NONE;
        startVolume = audioManager != null ? audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) : 0;
        startBrightness = 0.5f;
        if (context instanceof Activity) {
            float b = ((Activity) context).getWindow().getAttributes().screenBrightness;
            if (b >= 0) startBrightness = b;
        }
    }

    public boolean isSeeking() {
        return mode == SEEK;
    }

    public void handleScroll(int viewHeight, MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY) {
        float dx = moveEvent.getX() - downEvent.getX();
        float dy = downEvent.getY() - moveEvent.getY();
        if (mode == NONE) {
            if (Math.abs(distanceX) >= Math.abs(distanceY)) {
                mode = SEEK;
            } else {
                mode = downEvent.getX() < viewWidth / 2f ? BRIGHTNESS : VOLUME;
            }
        }
        if (callback == null) return;
        if (mode == SEEK && viewWidth > 0) {
            callback.onSeekGesture((int) (startPercent + dx * 100f / viewWidth));
        } else if (mode == BRIGHTNESS && viewHeight > 0) {
            float brightness = Math.max(0.01f, Math.min(1f, startBrightness + dy / viewHeight));
            if (context instanceof Activity) {
                WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
                params.screenBrightness = brightness;
                ((Activity) context).getWindow().setAttributes(params);
            }
            callback.onBrightnessGesture(brightness);
        } else if (mode == VOLUME && viewHeight > 0 && audioManager != null) {
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int volume = Math.max(0, Math.min(maxVolume, startVolume + (int) (dy * maxVolume / viewHeight)));
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
            callback.onVolumeGesture(maxVolume > 0 ? volume * 100f / maxVolume : 0);
        }
    }
}
