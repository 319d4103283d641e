/*
 * Draws the track, the buffered part, the played part and a thumb. As an ExoPlayer TimeBar it
 * takes position, buffer and duration from the player. Touches are turned into positions across
 * the padded width and reported to the SeekBarListener and to the scrub listeners. While dragging
 * is set, the player's position updates are ignored so the thumb follows the finger. Key
 * increments and ad markers are ignored.
 */
package cn.pelranor.zsyl.qmdd.live.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.exoplayer2.ui.TimeBar;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The progress bar of the video controllers (R.id.exo_progress). It is the player control's time
 * bar, so the player sets its position, buffer and duration, and a drag reports to the
 * controller's SeekBarListener and to the player control's scrub listeners.
 */
public class TCPointSeekBar extends View implements TimeBar {

    /**
     * The first three methods report user drags. onProgressUpdate and setDuration relay what the
     * player sets.
     */
    public interface SeekBarListener {
        void onStartTrackingTouch(TCPointSeekBar seekBar);

        void onProgressChanged(TCPointSeekBar seekBar, long progress, boolean fromUser);

        void onStopTrackingTouch(TCPointSeekBar seekBar);

        /** The player moved the position. */
        void onProgressUpdate(long position, long duration);

        /** The player set the duration. */
        void setDuration(long duration);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * A copy-on-write set lets listeners be added or removed while a touch loop iterates, and it
     * ignores duplicates.
     */
    private final CopyOnWriteArraySet<OnScrubListener> scrubListeners = new CopyOnWriteArraySet<>();
    private SeekBarListener listener;
    private long progress;
    private long bufferedPosition;
    private long max;
    private boolean dragging;
    private int backgroundColor = Color.argb(0x66, 0xFF, 0xFF, 0xFF);
    private int bufferColor = Color.argb(0xAA, 0xFF, 0xFF, 0xFF);
    private int progressColor = Color.rgb(0xFF, 0x92, 0x00);
    /**
     * 0 means onDraw derives the bar height from the view height.
     */
    private int barHeight;
    private Drawable thumb;

    public TCPointSeekBar(Context context) {
        this(context, null);
    }

    public TCPointSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Colours (resources) of the track, the buffered and the played part, the bar height in px and the thumb. */
    public void setStyle(int backgroundColorRes, int bufferColorRes, int progressColorRes, int barHeight, int thumbRes) {
        backgroundColor = getResources().getColor(backgroundColorRes);
        bufferColor = getResources().getColor(bufferColorRes);
        progressColor = getResources().getColor(progressColorRes);
        this.barHeight = barHeight;
        thumb = getResources().getDrawable(thumbRes);
        invalidate();
    }

    public void setOnSeekBarChangeListener(SeekBarListener listener) {
        this.listener = listener;
    }

    public long getProgress() {
        return progress;
    }

    public long getMax() {
        return max;
    }

    /** The progress as a share of the whole, 0 to 1. */
    public float getProgressPer() {
        // For example, 30000 of 120000 gives 0.25. With no duration it returns 0 instead of
        // dividing by zero.
        return max > 0 ? (float) progress / max : 0f;
    }

    public void updateProgress(long progress, boolean fromUser) {
        // The value is clamped to 0..max, or only to at least 0 while max is 0. For example, with
        // max 1000, 1500 becomes 1000 and -5 becomes 0; listeners get the clamped value.
        this.progress = Math.max(0, max > 0 ? Math.min(progress, max) : progress);
        invalidate();
        if (listener != null) listener.onProgressChanged(this, this.progress, fromUser);
    }

    @Override
    public void addListener(OnScrubListener listener) {
        scrubListeners.add(listener);
    }

    @Override
    public void removeListener(OnScrubListener listener) {
        scrubListeners.remove(listener);
    }

    @Override
    public void setKeyTimeIncrement(long time) {
    }

    @Override
    public void setKeyCountIncrement(int count) {
    }

    @Override
    public void setPosition(long position) {
        // Ignoring the player during a drag keeps the thumb from jumping back to the playing
        // position.
        if (dragging) return;
        progress = position;
        invalidate();
        if (listener != null) listener.onProgressUpdate(position, max);
    }

    @Override
    public void setBufferedPosition(long bufferedPosition) {
        this.bufferedPosition = bufferedPosition;
        invalidate();
    }

    @Override
    public void setDuration(long duration) {
        // A negative duration becomes 0, which turns off touch handling and the progress drawing.
        max = Math.max(0, duration);
        invalidate();
        if (listener != null) listener.setDuration(max);
    }

    @Override
    public long getPreferredUpdateDelay() {
        int width = getWidth();
        // One update per pixel of movement, but no faster than every 200 ms. For example, 600000
        // over 1000 px gives 600, while 100000 over 1000 px gives 100, raised to 200.
        // Long.MAX_VALUE means no update is needed until the size or duration is known.
        return width > 0 && max > 0 ? Math.max(200, max / width) : Long.MAX_VALUE;
    }

    @Override
    public void setAdGroupTimesMs(long[] adGroupTimesMs, boolean[] playedAdGroups, int adGroupCount) {
    }

    private long positionAt(float x) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width <= 0) return 0;
        // The share is clamped to 0..1, so touches in the padding or past the ends snap to the
        // start or end. For example, with left padding 20 and content width 480, x 260 gives 0.5.
        float share = Math.max(0f, Math.min(1f, (x - getPaddingLeft()) / width));
        return (long) (share * max);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the touch unconsumed when disabled or when there is no duration
        // yet.
        if (!isEnabled() || max <= 0) return false;
        long position = positionAt(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                // Keeps a scrolling parent from taking over the gesture mid-drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) listener.onStartTrackingTouch(this);
                for (OnScrubListener l : scrubListeners) l.onScrubStart(this, position);
                updateProgress(position, true);
                return true;
            case MotionEvent.ACTION_MOVE:
                updateProgress(position, true);
                for (OnScrubListener l : scrubListeners) l.onScrubMove(this, position);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                boolean canceled = event.getAction() == MotionEvent.ACTION_CANCEL;
                // A cancelled drag does not apply the final touch position; the stop is reported
                // with the last progress and the cancel flag.
                if (!canceled) updateProgress(position, true);
                for (OnScrubListener l : scrubListeners) l.onScrubStop(this, progress, canceled);
                if (listener != null) listener.onStopTrackingTouch(this);
                return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft(), right = getWidth() - getPaddingRight();
        // Without a set height the bar is a tenth of the view height, at least 2 px; for example,
        // a 40 px view gives 4.
        float cy = getHeight() / 2f, h = barHeight > 0 ? barHeight : Math.max(2f, getHeight() / 10f);
        float width = right - left;
        paint.setColor(backgroundColor);
        canvas.drawRect(left, cy - h / 2, right, cy + h / 2, paint);
        if (max > 0) {
            paint.setColor(bufferColor);
            // The buffered and played parts are capped at the full track width.
            canvas.drawRect(left, cy - h / 2, left + width * Math.min(1f, (float) bufferedPosition / max), cy + h / 2, paint);
            float x = left + width * Math.min(1f, (float) progress / max);
            paint.setColor(progressColor);
            canvas.drawRect(left, cy - h / 2, x, cy + h / 2, paint);
            if (thumb != null) {
                // A thumb without an intrinsic size is drawn four bar heights wide and tall.
                int tw = thumb.getIntrinsicWidth() > 0 ? thumb.getIntrinsicWidth() : (int) (h * 4);
                int th = thumb.getIntrinsicHeight() > 0 ? thumb.getIntrinsicHeight() : (int) (h * 4);
                thumb.setBounds((int) (x - tw / 2f), (int) (cy - th / 2f), (int) (x + tw / 2f), (int) (cy + th / 2f));
                thumb.draw(canvas);
            } else {
                // Without a thumb drawable, a circle with a radius of twice the bar height is
                // drawn in the progress colour.
                canvas.drawCircle(x, cy, h * 2, paint);
            }
        }
    }
}
