/*
 * FrameLayout that plays a like animation. Each call to start() posts a delayed message, and the
 * main-thread handler then adds an ImageView showing one of seven preloaded bitmaps. The view is
 * animated upward with alpha and scale changes over 1200 ms, then removed and kept for reuse.
 * start() waits until onMeasure has reported a height equal to the one given to setStartPosition;
 * until then it only marks the start as pending. Frames rise from startX, centered on the frame,
 * or from the middle of the width when startX is 0.
 */
package cn.pelranor.zsyl.qmdd.tool;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.pelranor.zsyl.qmdd.activity.R;

import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Random;

/**
 * 点赞动画，表情从底部冒出，向上展示
 */
public class BezierCurveGifView extends FrameLayout {

    /**
     * Frame drawables; the constructor decodes each one into frameBitmaps under its index in this
     * array.
     */
    private int[] frameIds = new int[]{
            R.drawable.zan1_icon_red_66_66,
            R.drawable.zan2_icon_red_66_66,
            R.drawable.zan3_icon_red_66_66,
            R.drawable.zan4_icon_red_66_66,
            R.drawable.zan5_icon_red_66_66,
            R.drawable.zan6_icon_red_66_66,
            R.drawable.zan7_icon_red_66_66
    };

    private Random random = new Random();

    private Context context;

    private int screenWidth;
    private int screenHeight;
    private int frameWidth;
    private int frameHeight;

    /**
     * ImageViews whose animation has ended, reused by addFrame before new ones are created.
     */
    LinkedList recycledViews = new LinkedList();
    SparseArray frameBitmaps = new SparseArray();
    int frameCount;
    /**
     * Delay in milliseconds between start() and the frame being added.
     */
    int interval = 100;
    /**
     * Set to 1 when start() is called before a usable height is known; onMeasure then runs the
     * start.
     */
    int startPending = 0;
    /**
     * Bound to the main looper, so addFrame runs on the UI thread whichever thread calls start();
     * arg1 carries the bitmap index.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            addFrame(context, msg.arg1);
        }
    };
    /**
     * Index of the next bitmap to show; start() wraps it at multiples of frameCount.
     */
    int frameIndex = 0;

    public BezierCurveGifView(Context context) {
        this(context, null);
    }

    public BezierCurveGifView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BezierCurveGifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Every frame is positioned using the first bitmap's width and height.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), frameIds[0]);
        frameWidth = bitmap.getWidth();
        frameHeight = bitmap.getHeight();
        frameBitmaps.put(0, bitmap);
        frameCount = frameIds.length;
        for (int i = 1; i < frameCount; i++) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), frameIds[i]);
            frameBitmaps.put(i, bitmap);
        }
    }

    private void addFrame(Context context, int index) {
        ImageView view = null;
        // Reuses a recycled view when one is available; remove() throws on an empty list, and that
        // is caught.
        if (recycledViews.size() > 0) {
            try {
                view = (ImageView) recycledViews.remove();
            } catch (NoSuchElementException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (view == null) {
            view = new ImageView(context);
        }

        // Indexes greater than frameCount fall back to bitmap 0.
        view.setImageBitmap((Bitmap) frameBitmaps.get(index > frameCount ? 0 : index));
        LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        param.gravity = Gravity.BOTTOM;
        view.setLayoutParams(param);
        addView(view);

        // For example, startX 300 and frameWidth 66 give x 267. y starts at screenHeight; the path
        // animator then sets both coordinates.
        view.setX(startX > 0 ? startX - frameWidth / 2 : (screenWidth - frameWidth) / 2);
        view.setY(screenHeight);
        AnimatorSet set = createAnimator(view);
        if (set == null) {
            return;
        }
        final ImageView frame = view;

        set.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // Once the animation ends the view is detached and queued for reuse.
                removeView(frame);
                recycledViews.offer(frame);
            }
        });
        set.start();
    }

    /**
     * Builds a 1200 ms set that plays four animators together: alpha goes 0.5→1→0.8, both scales
     * go 0.5→1.5→0.5, and a path runs from 0 to 0.7. y is (1 - f) × screenHeight, so the frame
     * ends 30% of the height from the top. x stays at startX while f ≤ 0.5, then becomes startX ×
     * (0.5 + f); at f 0.7 that is 1.2 × startX.
     */
    private AnimatorSet createAnimator(final ImageView target) {
        AnimatorSet set = new AnimatorSet();

        // 透明度变化
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(target, "alpha", 0.5f, 1f, 0.8f);

        // 比例大小变化
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(target, "scaleX", 0.5f, 1.5f, 0.5f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(target, "scaleY", 0.5f, 1.5f, 0.5f);

        // 位移变化
		// 冒出来的位置起点
		final float startX = BezierCurveGifView.this.startX > 0 ? BezierCurveGifView.this.startX - frameWidth / 2f : (screenWidth - frameWidth) / 2f;
        ValueAnimator pathAnimator = ValueAnimator.ofFloat(0, 0.7f);

        pathAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();

                target.setX(startX * (fraction > 0.5f ? 0.5f + fraction : 1f));
                target.setY((1 - fraction) * screenHeight);
            }

        });
        // 动画之间的切换方式
        set.playTogether(pathAnimator, alphaAnimator, scaleXAnimator, scaleYAnimator);
        set.setDuration(1200);
        return set;
    }


    /**
     * If no height is known yet, it picks a random starting frame and defers. Otherwise it wraps
     * frameIndex whenever it is a multiple of frameCount (with 7 frames, 7 becomes 0), posts that
     * index after the set interval, and advances the index.
     */
    public void start(){
        if( screenHeight == 0 ){
            startPending = 1;
            Random random = new Random();
            // A random value from 0 to frameCount - 1.
            frameIndex = random.nextInt(frameCount);
            return;
        }
        if( frameIndex %frameCount ==0 ){
            frameIndex = 0;
        }
        handler.sendMessageDelayed( handler.obtainMessage(0, frameIndex,0),interval);
        frameIndex ++;
    }

    /**
     * startX 0 means the frames rise from the middle of the width; targetHeight is the height
     * onMeasure waits for.
     */
    int startX = 0,targetHeight;
    public void setStartPosition(int x,int height){
        startX =  x;
        targetHeight = height;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        int height = MeasureSpec.getSize(heightSpec);
        int width = MeasureSpec.getSize(widthSpec);
        // Only a measure whose height equals targetHeight sets the size and runs a pending start.
        if( height == targetHeight ) {
            screenWidth = width;
            screenHeight = height;
            if (startPending > 0) {
                start();
                startPending = 0;
            }
        }
    }
}
