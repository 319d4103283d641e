/*
 * Draws a square animated picture that loads itself. The constructor starts a thread that calls
 * ImageLoader's fetchAsync for the file, decodes it as a Movie and posts a first redraw, and until
 * then draw paints the placeholder. Each draw picks the frame from the time since the first real
 * frame and asks the listener for another redraw 100 ms later, so the animation runs only while
 * the host keeps drawing.
 */
package app.span;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import app.imageload.ImageLoader;
import app.imageload.ImageRequest2;
import app.text.MediaFileUtils;

/**
 * An animated gif emoticon: the gif named imageName from the image cache folder (fetched on a
 * worker thread when missing), played in a square of the given size. Each frame asks the listener
 * for a redraw; until the gif is there the placeholder shows.
 */
public class AnimatedGifDrawable extends Drawable {
    private static final int FRAME_DELAY_MS = 100;

    private final Drawable placeholder;
    private final int size;
    private final SpanUpdateListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            if (listener != null) listener.update();
        }
    };
    /**
     * volatile because the worker thread writes it and draw reads it on the main thread.
     */
    private volatile Movie movie;
    private long start;

    public AnimatedGifDrawable(Drawable placeholder, final String folder, final String imageName, int size, SpanUpdateListener listener) {
        this.placeholder = placeholder;
        this.size = size;
        this.listener = listener;
        // Bounds are set to the square at once, so the span has the same size before and after the
        // gif arrives.
        setBounds(0, 0, size, size);
        if (placeholder != null) placeholder.setBounds(0, 0, size, size);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ImageLoader.getInstance(ImageLoader.getContext()).fetchAsync(folder, imageName);
                String path = ImageRequest2.buildFullPath(folder, imageName);
                // If the path is not valid once the fetch call returns, movie stays null and the
                // placeholder keeps showing.
                if (MediaFileUtils.isValidPath(path)) {
                    movie = Movie.decodeFile(path);
                    handler.post(nextFrame);
                }
            }
        }).start();
    }

    @Override
    public void draw(Canvas canvas) {
        Movie m = movie;
        if (m == null || m.width() <= 0 || m.height() <= 0) {
            if (placeholder != null) placeholder.draw(canvas);
            return;
        }
        long now = SystemClock.uptimeMillis();
        // The clock starts at the first real frame; e.g. 2500 ms later a 1000 ms gif is at 500 ms.
        if (start == 0) start = now;
        // A movie with no duration loops as if it lasted one second, which also avoids a modulo by
        // zero.
        int duration = m.duration() > 0 ? m.duration() : 1000;
        m.setTime((int) ((now - start) % duration));
        canvas.save();
        canvas.translate(getBounds().left, getBounds().top);
        // Stretches the gif's own size to the square, distorting it when width and height differ.
        canvas.scale((float) size / m.width(), (float) size / m.height());
        m.draw(canvas, 0, 0);
        canvas.restore();
        // Removing the callback before reposting keeps at most one redraw pending, however often
        // draw runs.
        handler.removeCallbacks(nextFrame);
        handler.postDelayed(nextFrame, FRAME_DELAY_MS);
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
