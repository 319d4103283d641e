/*
 * Plays a frame-by-frame animation in an ImageView by reading the drawable items of an animation
 * XML resource and swapping bitmaps on a timer. loadFrames parses a resource into an
 * index-to-drawable-id map. It keeps that map, and any duration, in static caches shared by every
 * instance. A start method loads the frames and posts message 0 to show the first one; for two or
 * more frames it schedules a FrameTask on a java.util.Timer. Each tick runs on the timer thread
 * and only posts the next index; the Handler applies it and sets the bitmap on the thread that
 * created the animator.
 */
package app.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.widget.ImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParserException;

import app.image.ImageCache;
import app.text.FormatUtils;

public class FrameAnimator {
	// frame drawable ids per animation resource
	public static SparseArray frameCache = new SparseArray();
	// frame duration per animation resource
	public static SparseArray durationCache = new SparseArray();
    /**
     * Passed to ImageCache with every frame lookup and to recycleBitmaps in clearCaches, so all
     * animators share one set of frame bitmaps and lose them together.
     */
    public static ArrayList bitmapList = new ArrayList();

    public FrameTask task = null;
	Timer timer;
	SparseArray frames = new SparseArray();
	/**
	 * Index of the frame now shown; the handler writes it, and the timer thread reads it to pick
	 * the next one.
	 */
	int frameIndex = 0;
    int defaultDuration = 80;
	int resId;
	Context context;
	public ImageView imageView = null;

	public FrameAnimator(Context context, ImageView imageView) {
		this.context = context;
        this.imageView = imageView;
	}

	/**
	 * Returns the cached map when there is one. A resource that is not an animation gives a
	 * one-frame map of the id itself, or an empty map for ids of zero or less, and that result is
	 * not cached.
	 */
	public SparseArray loadFrames(Context context, int id) {
		SparseArray result = (SparseArray) frameCache.get(id);
		if (result != null) {
			return result;
		}
		result = new SparseArray();
		XmlResourceParser parser;
		try {
			parser = context.getResources().getAnimation(id);
		} catch (Resources.NotFoundException e) {
			// not an animation list: use the resource itself as the only frame
			if(id > 0) {
				result.put(0, id);
			}
			return result;
		}
		try {
			int eventType = parser.getEventType();
			int i = 0;
			while (eventType != XmlResourceParser.END_DOCUMENT) {
				if (eventType == XmlResourceParser.START_TAG
						&& parser.getName().equals("item")) {
					int attrNum = parser.getAttributeCount();
					for (int k = 0; k < attrNum; k++) {
						if (parser.getAttributeName(k).equals("drawable")) {
							// Compiled resource XML reports a reference as '@' followed by the
							// numeric id, so stripping '@' leaves the drawable id to parse.
							String drawId = parser.getAttributeValue(k).replace("@", "");
							result.put(i++, FormatUtils.parseInt(drawId));
						}
						// Duration is read only when it is an item's first attribute, and each
						// such item overwrites the stored value, so the last one read is used for
						// the whole animation.
						if (k == 0
								&& parser.getAttributeName(k).equals(
										"duration")) {
							int duration = FormatUtils.parseInt(parser
									.getAttributeValue(k));
							durationCache.put(id, duration);
						}
					}
				}
				eventType = parser.next();
			}
			parser.close();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// On a parse error the frames read so far are still cached, and later calls return that
		// partial map.
		frameCache.put(id, result);
		return result;
	}
	
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
            // A resId of 0 means nothing was started, so such messages are ignored.
            if(resId == 0) return;
			frameIndex = msg.what;
            // the view was reassigned to another animation through its tag
            if(imageView.getTag() != null && imageView.getTag().getClass() == Integer.class && resId != (Integer) imageView.getTag()) {
                resId = (Integer) imageView.getTag();
                frameIndex = 0;
                frames = loadFrames(context, resId);
            }
			// An index past the end, e.g. 0 after switching to a resource with no frames, stops
			// the timer before the lookup below.
			if(frames.size() <= frameIndex) {
                cancelTimer();
                return;
            }
			int drawable = (Integer)frames.get(frameIndex);

            imageView.setImageBitmap(ImageCache.getLocalBitmapWithKey(bitmapList, drawable, "anim_" + drawable));

		}

	};
    /**
     * A new task is made for each start, since a java.util.TimerTask cannot be scheduled a second
     * time.
     */
    class FrameTask extends TimerTask {

        public volatile boolean running = true;
        int frameIndex = 0;
        @Override
        public void run() {

            synchronized (this) {
                // While running is false the timer thread waits on the task's monitor until
                // another thread notifies it.
                while (!running) {
                    try {
                        Thread.sleep(10);

                        wait();
                    } catch (InterruptedException e) {
                        Thread.interrupted();
                    }
                }
            }
            try {
                // Wraps to 0 after the last frame: with 4 frames, index 3 gives 0, so the
                // animation loops.
                frameIndex = ((FrameAnimator.this.frameIndex + 1) < frames.size()) ? FrameAnimator.this.frameIndex + 1 : 0;
                handler.sendMessage(handler.obtainMessage(frameIndex));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void clearCaches() {
        ImageCache.recycleBitmaps(bitmapList);
        frameCache.clear();
        durationCache.clear();
    }
	private void startTimer() {
		// Zero or one frame needs no timer; the frame the caller already posted stays shown.
		if (frames.size() <= 1) {
			return;
		}
        // cancelTimer leaves timer and task null, so a new pair is created and scheduled below.
        cancelTimer();
        boolean loaded = true;
		if(timer == null && task == null) loaded = false;
		if(timer == null) timer = new Timer();
		if(task == null) task = new FrameTask();

		if (timer != null && task != null && !loaded) {
            // The resource's cached duration in milliseconds is both the first delay and the
            // period, e.g. 100 gives a tick every 100 ms; otherwise 80 is used.
            int duration = (resId != 0 && durationCache.get(resId) != null) ? (Integer)durationCache.get(resId) : defaultDuration;
            timer.scheduleAtFixedRate(task, duration, duration);
		}
	}
	
	public void startWithView(int id, ImageView iv) {
        cancelTimer();
		imageView = iv;
		resId = id;
		frames = loadFrames(context, id);
		handler.sendMessage(handler.obtainMessage(0));
		startTimer();
	}

    /**
     * Same as startWithView but keeps the current ImageView.
     */
    public void startWithResource(int id) {
        cancelTimer();
        resId = id;
        frames = loadFrames(context, id);
        handler.sendMessage(handler.obtainMessage(0));
        startTimer();
    }

    public void clearFrames() {
        cancelTimer();
        frames.clear();
    }

    /**
     * Each field is cancelled only if set and then nulled, so a second call in a row does nothing
     * more.
     */
    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (task != null) {
            task.cancel();
            task = null;
        }
    }
}
