/*
 * Custom view that turns raw touches into two callbacks. With one finger, a tap is reported when
 * the finger lifts within a small slop of where it went down. With two or more fingers, zoom steps
 * come from the change in distance between the first two pointers. The down position and the last
 * pinch distance are kept between events.
 */
package cn.pelranor.zsyl.qmdd.chat.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.pelranor.zsyl.qmdd.util.AppState;

public class VideoZoomTouchView extends View {

    float touchSlop;
    float downX;
    float downY;
    float lastPinchDistance;
    private OnVideoTouchListener listener;

    public VideoZoomTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoZoomTouchView(Context context) {
        super(context);
    }

    /**
     * The slop is 5 × AppState.screenScale, worked out on first use and then cached. For example,
     * a scale of 3 gives 15 px.
     */
    private float getOffset() {

        if (touchSlop == 0) {
            touchSlop = 5 * AppState.screenScale;
        }
        return touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();

        if (event.getPointerCount() == 1) {
            switch (action) {
                case MotionEvent.ACTION_DOWN: {//记录按下位置
                    downX = event.getX();
                    downY = event.getY();
                    break;
                }
                case MotionEvent.ACTION_UP: {//简单的点击事件
                    // Both axes must move less than the slop, and the tap is reported at the
                    // midpoint of the down and up points.
                    if (Math.abs(downX - event.getX()) < getOffset() && Math.abs(downY - event.getY()) < getOffset()) {
                        float x = (downX + event.getX()) / 2;
                        float y = (downY + event.getY()) / 2;
                        if (listener != null) listener.onTap(x, y);
                    }
                    break;
                }
            }
        }

        if (event.getPointerCount() >= 2) {//多点触控，只取前两个触控点
            switch (event.getAction() & 0xff) {
                case MotionEvent.ACTION_POINTER_DOWN: {//多指按下
                    float x = event.getX(0) - event.getX(1);
                    float y = event.getY(0) - event.getY(1);
                    // This is the baseline for later moves. For example, fingers at (0,0) and
                    // (30,40) give 50.
                    lastPinchDistance = (float) Math.sqrt(x * x + y * y);
                    break;
                }
                case MotionEvent.ACTION_MOVE: {//两点触控移动
                    float x = event.getX(0) - event.getX(1);
                    float y = event.getY(0) - event.getY(1);
                    float distance = (float) Math.sqrt(x * x + y * y);
                    // A zero baseline means no pointer-down was recorded, so the first move only
                    // sets it and reports nothing.
                    if (lastPinchDistance == 0) {
                        lastPinchDistance = distance;
                    } else {
                        // Each move reports only the change since the previous event. For example,
                        // 50 to 60 gives +10 (spreading) and 60 to 55 gives -5 (pinching).
                        float level = distance - lastPinchDistance;
                        lastPinchDistance = distance;
                        if (listener != null) listener.onZoom(level);
                    }
                    break;
                }
            }
        }

        // Every event is consumed, so the view keeps receiving the moves and the up of each
        // gesture.
        return true;
    }

    public void setonVideoTouchListener(OnVideoTouchListener listener) {
        this.listener = listener;
    }

    public interface OnVideoTouchListener {
        void onTap(float x, float y);

        void onZoom(float level);
    }
}
